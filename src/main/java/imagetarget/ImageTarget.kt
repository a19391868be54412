package imagetarget

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget

/** An image load's end: the drawable, or the failure. */
abstract class ImageTarget : CustomTarget<Drawable>() {
    override fun onLoadCleared(placeholder: Drawable?) {}
}
