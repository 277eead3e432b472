package android.databinding;

/**
 * STAND-IN for the data-binding compiler's DataBindingComponent: the holder of binding adapters that are instance
 * methods; the app's layouts use none, so it has no members.
 */
public interface DataBindingComponent {
}
