package com.galdarix.uhome.trace.event;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MobEventSender {
    private static class Holder {
        private static MobEventSender instance = new MobEventSender();
    }

    public static MobEventSender getInstance() {
        return Holder.instance;
    }

    private static final String MOB_EVENT_CLASS = "com.galdarix.uhome.uAnalytics.MobEvent";

    private static final String TRACE_METHOD = "onTraceEvent";

    private Method traceMethod;

    /**
     * After the first successful lookup the method is cached. A failed lookup leaves it null, so
     * the next call tries again. There is no locking, so concurrent first calls may each do the
     * lookup.
     */
    private Method getSendEventMethod() {
        if (traceMethod != null) {
            return traceMethod;
        }

        try {
            Class clazz = Class.forName(MOB_EVENT_CLASS);

            // getDeclaredMethod needs the exact parameter types, so the third one must be HashMap,
            // not Map.
            traceMethod = clazz.getDeclaredMethod(TRACE_METHOD, Context.class, String.class, HashMap.class);
        } catch (Exception e) {
            uSDKLogger.w("getSendEventMethod excp -> %s", e);
        }

        return traceMethod;
    }

    /**
     * Sends a trace event through the analytics SDK, looked up by reflection.
     *
     * @return true if the event was handed over
     */
    public boolean sendEvent(Context context, String pid, Map<String, String> params) {
        Method sendEventMethod = getSendEventMethod();

        if (sendEventMethod == null) {
            uSDKLogger.w("reflect send function error");

            return false;
        }

        try {
            // A method found by getDeclaredMethod may be non-public.
            if (!sendEventMethod.isAccessible()) {
                sendEventMethod.setAccessible(true);
            }

            // The null receiver only works for a static method. A params Map that is not a HashMap
            // is copied into one, since invoke needs the exact parameter type.
            Object mapArg = (params == null || params instanceof HashMap) ? params : new HashMap<>(params);
            sendEventMethod.invoke(null, context, pid, mapArg);
        } catch (Exception e) {
            uSDKLogger.w("sendEvent excp -> %s", e);

            return false;
        }

        return true;
    }
}
