/*
 * Reflection helpers: setField writes a named field declared on an object's own class, and it logs
 * and returns if the field is missing or cannot be set. exceptionToString returns a throwable's
 * printed stack trace as a string.
 */
package com.galdarix.library.common.util;

import android.util.Log;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

public class BeanUtil {

    private BeanUtil() {
    }

    public static void setField(Object instance, String fieldName, Object value) {
        Field field = null;
        try {
            // getDeclaredField looks only at the runtime class and not its superclasses, so an
            // inherited field ends up here.
            field = instance.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            uSDKLogger.e(e);
        }
        if (field == null) {
            return;
        }

        // This lets private fields be written.
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        try {
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            uSDKLogger.e(e);
        }
    }
    
    public static String exceptionToString(Throwable e)
    {
	try (ByteArrayOutputStream stream = new ByteArrayOutputStream())
	{
	    try (PrintWriter pw = new PrintWriter(stream))
	    {
		e.printStackTrace(pw);
		// The flush must come first, or buffered text would be missing from the string.
		pw.flush();
		return stream.toString();
	    }
	}
	catch (IOException exception)
	{
	    Log.e("BeanUtil", "exception2String excp -> %s", exception);
	    // An IOException gives an empty string.
	    return "";
	}
    }
}
