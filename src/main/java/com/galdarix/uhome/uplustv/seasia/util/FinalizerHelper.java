package com.galdarix.uhome.uplustv.seasia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Takes objects of a class out of the runtime's finalizer list (java.lang.ref.FinalizerReference),
 * so that a released screen's views, paints and paths are freed without waiting for the finalizer
 * thread. On a runtime without that list it does nothing.
 */
public class FinalizerHelper {
    private static final FinalizerHelper INSTANCE = new FinalizerHelper();

    private FinalizerHelper() {
    }

    public static FinalizerHelper getInstance() {
        return INSTANCE;
    }

    public void removeReference(Class<?> clazz) {
        try {
            Class<?> list = Class.forName("java.lang.ref.FinalizerReference");
            Field head = field(list, "head");
            Field next = field(list, "next");
            Field referent = field(java.lang.ref.Reference.class, "referent");
            Method remove = list.getDeclaredMethod("remove", list);
            remove.setAccessible(true);
            synchronized (field(list, "LIST_LOCK").get(null)) {
                Object ref = head.get(null);
                while (ref != null) {
                    Object following = next.get(ref);
                    Object object = referent.get(ref);
                    if (object != null && object.getClass() == clazz) {
                        remove.invoke(null, ref);
                    }
                    ref = following;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no finalizer list here
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
