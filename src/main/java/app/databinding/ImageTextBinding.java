/*
 * Declares a binding that shows an image and a text, both taken by ImageTextBindingImpl from the
 * ImageTextData in mData.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.model.ImageTextData;

public abstract class ImageTextBinding extends ViewDataBinding {

    public ImageTextData mData;

    public ImageTextBinding(Object obj, View root, ImageView imageView, TextView textView) {
        super(obj, root, 0);
        this.imageView = imageView;
        this.textView = textView;
    }
    public final ImageView imageView;
    public final TextView textView;
}
