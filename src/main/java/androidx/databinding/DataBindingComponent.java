package androidx.databinding;

/**
 * The binding adapters' component, as the data-binding compiler writes it; the app's bound layouts
 * use no instance adapter yet.
 */
public interface DataBindingComponent {
}
