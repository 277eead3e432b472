package android.databinding;

/**
 * STAND-IN for the data-binding runtime's ObservableInt: an int that tells its observers when it changes.
 */
public class ObservableInt extends BaseObservable {
    private int value;

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyPropertyChanged(0);
        }
    }
}
