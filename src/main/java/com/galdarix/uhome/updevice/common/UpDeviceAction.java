/*
 * Base class for one named action that subclasses implement by overriding the params-only execute.
 * The public execute first checks the requested name against this action's name, then delegates or
 * fails. Helpers read parameters out of the map, and equality and hash depend only on the name.
 */
package com.galdarix.uhome.updevice.common;

import com.galdarix.uhome.updevice.exception.UpDeviceException;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Map;

public abstract class UpDeviceAction implements UpDeviceExecutable {
    private final String name;

    public UpDeviceAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getParam(Map<String, ?> params, String key, Class<T> cls) {
        // Gives null when the map is null, the key is blank, cls is null, the key is absent or the
        // value is not an instance of cls, so callers never see a ClassCastException.
        if (params == null || UpDeviceHelper.isBlank(key) || cls == null) return null;
        Object object = params.get(key);
        return cls.isInstance(object) ? cls.cast(object) : null;
    }

    protected <T> T getParamUnsafe(Map<String, ?> params, String key) {
        if (params == null || UpDeviceHelper.isBlank(key)) return null;
        // The cast is unchecked, so a value of the wrong type only fails where the caller uses it
        // as T.
        return (T)params.get(key);
    }

    @Override
    public final <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final String action, final Map<String, ?> params) {
        return Observable.just(UpDeviceHelper.equals(name, action)).flatMap(new Function<Boolean, ObservableSource<UpDeviceResult<ExtraData>>>() {
            @Override
            public ObservableSource<UpDeviceResult<ExtraData>> apply(Boolean aBoolean) throws Exception {
                // Thrown inside flatMap, so a name mismatch reaches subscribers as an onError, not
                // as an exception from execute itself.
                if (!aBoolean) throw new UpDeviceException.UnknownActionException(action + "不能被此UpDeviceAction处理");
                else return execute(params);
            }
        });
    }

    protected abstract <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpDeviceAction that = (UpDeviceAction) o;

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "UpDeviceAction{" + "name='" + name + '\'' + '}';
    }
}
