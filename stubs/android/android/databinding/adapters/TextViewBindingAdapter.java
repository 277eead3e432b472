package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * STAND-IN for the data-binding adapters' TextViewBindingAdapter: sets a TextView's text, leaving the view alone when
 * the text does not change.
 */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(text == null ? "" : text, view.getText())) {
            view.setText(text);
        }
    }
}
