package androidx.databinding;

/**
 * The binding adapters' component, as the data-binding compiler writes it: the bound layouts load
 * their images and set visibility through the app's ImageLoader.
 */
public interface DataBindingComponent {
    app.ui.ImageLoader getDataBindingUtils();
}
