/*
 * Declares the view binding for an app row: an icon view, three text views and a public App slot
 * that a concrete binding can read to fill them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.domain.app.model.App;

public abstract class AppBinding extends ViewDataBinding {

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;

    public AppBinding(Object obj, View root, ImageView iconView, TextView titleView, TextView subtitleView, TextView detailView) {
        // The 0 tells ViewDataBinding that no observable fields are tracked, so the views change
        // only on explicit rebinds.
        super(obj, root, 0);
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
    }
    public App mApp;
}
