/*
 * Row holder that, when created, wraps the layout's optional adContainer in a NativeAdView2 and
 * attaches the row's data binding of type T.
 */
package app.paging

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ads.slot.NativeAdView2
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import recycler.ItemViewHolderBase

class ItemViewHolder<T : ViewDataBinding>(view: View) : ItemViewHolderBase(view) {

    internal var adContainer: NativeAdView2? = null
    var binding: T? = null

    init {
        try {
            // A layout without adContainer leaves adContainer null, and a throw during binding
            // leaves binding null, so callers must handle both as null.
            adContainer = view.findViewById<ViewGroup>(R.id.adContainer)
                ?.let {
                    NativeAdView2(it, null)
                }
            binding = DataBindingUtil.bind<T>(view)
        } catch (th: Throwable) {
            // a view without a binding or ad slot is left as it is
        }
    }
}
