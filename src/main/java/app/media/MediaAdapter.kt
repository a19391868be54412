package app.media

import android.view.LayoutInflater
import android.view.ViewGroup
import banner.BannerViewHolder

/** Makes the banner page for items of one media type. */
internal interface MediaAdapter<T> {
    fun createHolder(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<T>
}
