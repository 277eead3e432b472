package com.galdarix.uhome.uplustv.seasia.application;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Lets go of a closed activity that the input method manager still holds through the views it
 * served.
 */
public class CleanLeakUtils {
    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void fixInputMethodManagerLeak(Context destContext) {
        InputMethodManager manager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(manager);
                if (value instanceof View && ((View) value).getContext() == destContext) {
                    field.set(manager, null);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // this platform names the field otherwise, or has none: nothing held there
            }
        }
    }
}
