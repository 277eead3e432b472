/*
 * Callback base for operations that end in success or failure, typed by the UplusResult subtype.
 * The constructor keeps only a weak reference to the given object, so a pending handler does not
 * stop that object from being garbage-collected. get returns null once it has been collected, so
 * subclasses must handle null before using it.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;

import java.lang.ref.WeakReference;

public abstract class ResultHandler<E extends UplusResult> {
    private final WeakReference<Object> weakReference;

    public ResultHandler(Object object) {
        this.weakReference = new WeakReference<Object>(object);
    }

    public Object get(){
        return weakReference.get();
    }
    abstract public void onSuccess(E result);

    abstract public void onFailure(HDError error, E result);
}
