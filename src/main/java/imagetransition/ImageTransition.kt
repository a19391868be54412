package imagetransition

/** The transition an image load ends with. */
typealias ImageTransition<R> = com.bumptech.glide.request.transition.Transition<R>
