package android.databinding;

/**
 * STAND-IN for the data-binding runtime's ObservableField: a value that tells its observers when another one is set.
 */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyPropertyChanged(0);
        }
    }
}
