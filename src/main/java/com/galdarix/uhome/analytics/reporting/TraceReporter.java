/*
 * Turns trace events, given as string maps, into protobuf messages through reflection, then
 * uploads each one at once or stores it for a later retry. onTraceEvent checks its input and calls
 * buildTraceProto. buildTraceProto looks up the protocol's record class in classNames, fills a
 * builder by matching map keys to setter names, and wraps the record in a sibling "UTraceMain"
 * envelope before handing it to saveTrace. The first event with a context also creates a
 * PeriodicTask on the handler. That task drains stored traces per bid through sendEscapedFish and
 * sendCachedTraces, deleting rows after a successful upload.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.galdarix.uhome.analytics.protobuffer.TraceDILog;
import com.galdarix.uhome.analytics.protobuffer.TraceDNSLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNetLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNodeLog;
import com.galdarix.uhome.analytics.storage.TraceItem;
import com.galdarix.uhome.analytics.storage.TraceStorage;
import com.galdarix.uhome.analytics.util.AppUtils;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.CollectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TraceReporter {

    /**
     * Bound to the looper of the thread that first calls getInstance, because InstanceHolder
     * creates the singleton lazily. The periodic upload task is posted to this handler.
     */
    private Handler handler;
    private PeriodicTask sendTimer;
    /**
     * Maps a protocol or bid to the fully qualified name of its nested protobuf record class.
     * "main.build" holds only the simple name of the envelope class, which is appended to the
     * record class's outer-class prefix. Example: "pkg.TraceDILog$UTraceOpInfo" gives
     * "pkg.TraceDILog$UTraceMain".
     */
    private static final Map<String, String> classNames = new HashMap<String, String>(6);
    static {
        classNames.put("op", TraceDILog.UTraceOpInfo.class.getName());
        classNames.put("bind", TraceNodeLog.UTraceBaseInfo.class.getName());
        classNames.put("dns", TraceDNSLog.UTraceBaseInfo.class.getName());
        classNames.put("net", TraceNetLog.UTraceNetInfo.class.getName());
        classNames.put("main.build", "UTraceMain");
        classNames.put("dns.addr.info", TraceDNSLog.UTraceNetAddrInfo.class.getName());
    }

    private TraceReporter() {
        handler = new Handler(Looper.myLooper());
    }

    /**
     * Holder idiom: INSTANCE is created by class initialisation the first time getInstance touches
     * InstanceHolder.
     */
    private static class InstanceHolder {
        private static TraceReporter INSTANCE = new TraceReporter();
    }

    public static TraceReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates the task at most once, since a non-null sendTimer returns at once. A null context
     * returns before anything is created, so a later call with a context can still start the task.
     */
    public void startEscapedFishCatcher(final Context context) {
        if (sendTimer != null) return;
        if (context == null) {
            Logger2.warning("initEscapedFishCatcher with null context");
            return;
        }
        Logger2.debug("initEscapedFishCatcher and start it");
        sendTimer = new PeriodicTask(handler, 1000 * 30) {
            @Override
            public boolean execute() {
                // When there is no network, nothing is read from storage and the task reports
                // false.
                if (!AppUtils.isNetworkAvailable(context)) {
                    Logger2.debug("network error, do not send batch trace data!");
                    return false;
                }
                return sendEscapedFish(context);
            }
        };
        
        sendTimer.start();
    }

    /**
     * For each stored bid, loads that bid's pending traces and uploads them as one batch. After
     * each success it reloads them, so rows deleted by sendCachedTraces drop out of the next
     * batch. Always returns true, even when batches fail; failed rows simply stay in storage.
     */
    private boolean sendEscapedFish(Context context) {
        ArrayList<String> bids = TraceStorage.getInstance(context).getBids();
        if (CollectionUtil.isNullOrEmpty(bids)) {
            Logger2.debug("no escaped fish to send");
            return true;
        }
        Logger2.debug("send escaped fish bid list " + bids);
        for (String bid : bids) {
            ArrayList<TraceItem> caches = TraceStorage.getInstance(context).getTracesByBid(bid);
            int count = 0;
            // Stops at 20 batches per bid, at an empty list, or at the first failed batch. Rows
            // still left wait for the next run of the task.
            while (count < 20 && !CollectionUtil.isNullOrEmpty(caches) && sendCachedTraces(context, bid, caches)) {
                count++;
                caches = TraceStorage.getInstance(context).getTracesByBid(bid);
            }
        }
        return true;
    }

    /**
     * Rebuilds one envelope from cached rows: each row's bytes go through the record class's
     * parseFrom and are added with addUBInfos. total is the number added, and timestamp is the
     * current time. A bid with no entry in classNames yields null here, and the substring call
     * throws. Any exception reaching the outer catch, including a parse failure, returns false and
     * deletes nothing.
     */
    private boolean sendCachedTraces(Context context, String bid, ArrayList<TraceItem> caches) {
        if (CollectionUtil.isNullOrEmpty(caches)) return true;
        String className = classNames.get(bid);
        // Envelope name is built as in buildTraceProto: the record class name up to and including
        // the last '$', followed by "UTraceMain".
        String buildName = className.substring(0, className.lastIndexOf("$") + 1) + classNames.get("main.build");

        boolean result = true;
        Object mainBuilder = null;
        Class<?> mainBuilderClazz = null;
        try {
            Class<?> mainClazz = Class.forName(buildName);
            Method mainBuilderMethod = mainClazz.getDeclaredMethod("newBuilder");
            mainBuilder = mainBuilderMethod.invoke(null);
            mainBuilderClazz = mainBuilder.getClass();
            int total = 0;
            // Collects rows whose reflective parse or add method was missing. They are deleted
            // even when the upload fails, so they are not retried.
            ArrayList<TraceItem> canNotParse = new ArrayList<TraceItem>();
            for (TraceItem cache : caches) {

                try {
                    Class<?> clazz = Class.forName(className);
                    Method parseMethod = clazz.getDeclaredMethod("parseFrom", byte[].class);
                    Object builder = parseMethod.invoke(null, cache.getContent());
                    Method addMethod = mainBuilderClazz.getDeclaredMethod("addUBInfos", builder.getClass());
                    addMethod.invoke(mainBuilder, builder);
                    total++;
                } catch (NoSuchMethodException e) {
                    Logger2.error("parse one escaped fish error so lost it!!");
                    canNotParse.add(cache);
                }
            }
            Method setTotalMethod = mainBuilderClazz.getDeclaredMethod("setTotal", int.class);
            setTotalMethod.invoke(mainBuilder, total);
            Method setTimestampMethod = mainBuilderClazz.getDeclaredMethod("setTimestamp", long.class);
            setTimestampMethod.invoke(mainBuilder, System.currentTimeMillis());
            Method buildMethod = mainBuilderClazz.getDeclaredMethod("build");
            MessageLite result2Server = (MessageLite) buildMethod.invoke(mainBuilder);

            // A null envelope returns false and leaves every row in storage.
            if (result2Server == null) return false;

            AppUtils.logProtobufMessage(result2Server);

            boolean send = DataUploader.uploadTrace(context, result2Server.toByteArray(), bid);
            if (send) {
                // After a successful upload the delete list also takes every cached row, so the
                // whole batch is removed.
                canNotParse.addAll(caches);
            } else {
                result = false;
            }
            TraceStorage.getInstance(context).deleteTraces(canNotParse);
            if (!CollectionUtil.isNullOrEmpty(canNotParse)) {
                Logger2.debug("remove trace protobuf from db " + canNotParse.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * Public entry point. A null context, an empty protocol or a null or empty map is logged and
     * ignored. Runtime exceptions thrown while building are logged and the event is dropped.
     */
    public void onTraceEvent(final Context context, final String protocol, HashMap<String, String> eventMap) {

        if (context == null) {
            Logger2.error("onTraceEvent with null context");
            return;
        }

        if (TextUtils.isEmpty(protocol)) {
            Logger2.error("The protocol is null can not process trace event!");
            return;
        }

        if (eventMap == null || eventMap.size() == 0) {
            Logger2.error("onTraceEvent with null eventMap");
            return;
        }
        try {
            buildTraceProto(context, protocol, eventMap);
        } catch (Exception e) {
            Logger2.error("trace event handle fail, so discard this event");
            e.printStackTrace();
        }
        
        // Runs after every accepted event, even when building failed. Once a task exists the call
        // returns immediately, so stored traces from earlier runs start draining after the first
        // event.
        startEscapedFishCatcher(context);

    }

    /**
     * Builds the record for the given protocol. Every method declared on the builder class is
     * compared with "set" plus the capitalised key of each map entry. byte, int and long
     * parameters receive the parsed value, and any other first parameter receives the raw string.
     * Keys that no setter consumes are kept for args. The finished record is wrapped in an
     * envelope with total 1. Reflection exceptions are printed, and the event is then neither
     * uploaded nor stored.
     */
    private void buildTraceProto(Context context, final String protocol, HashMap<String, String> eventMap) {
        String className = classNames.get(protocol);
        // Keys that match no builder setter stay here and are stored as args
        HashMap<String, String> copy = new HashMap<String, String>(eventMap);

        try {
            Class<?> clazz = Class.forName(className);
            Method newBuilderMethod = clazz.getDeclaredMethod("newBuilder");
            Object builder = newBuilderMethod.invoke(null);
            Class<?> builderClazz = builder.getClass();

            Method[] methods = builderClazz.getDeclaredMethods();
            for (Method m : methods) {
                for (Map.Entry<String, String> e : eventMap.entrySet()) {
                    String key = e.getKey();
                    String value = e.getValue();
                    // Entries with a null value are skipped here, so they stay in copy.
                    if (value == null) continue;
                    String setterName = toSetterName(key);
                    try {
                        // Example: the key "dmn" matches a declared method named "setDmn". Every
                        // declared method with that exact name is invoked.
                        if (m.getName().equals(setterName)) {
                            Class<?>[] para = m.getParameterTypes();
                            // The first parameter type decides the conversion. Example: "42" for a
                            // setter taking int is passed as Integer 42, which invoke unboxes.
                            if (para[0] == byte.class) {
                                m.invoke(builder, Byte.valueOf(value));
                            } else if (para[0] == int.class) {
                                m.invoke(builder, Integer.valueOf(value));
                            } else if (para[0] == long.class) {
                                m.invoke(builder, Long.valueOf(value));
                            } else {
                                m.invoke(builder, value);
                            }
                            // Reached only after the invoke succeeded. A NumberFormatException
                            // skips this removal, so a numeric value that fails to parse ends up
                            // in args.
                            copy.remove(key);
                        }
                    } catch (NumberFormatException e1) {
                        // a value that does not fit the numeric setter is skipped
                    }
                }
            }

            // For dns, each remaining key is read as a domain and its value as the IP address.
            if ("dns".equals(protocol)) {
                for (Map.Entry<String, String> e : copy.entrySet()) {
                    addDnsAddress(builderClazz, builder, e.getKey(), e.getValue());
                }
            }

            // Leftover keys go to args, including the dns pairs that were just added as address
            // entries.
            putArgs(copy, builder);

            int index = className.lastIndexOf("$");
            String mainBuildClassName = className.substring(0, index + 1) + classNames.get("main.build");

            Class<?> mainBuilderClass = Class.forName(mainBuildClassName);
            Object mainBuilder = mainBuilderClass.getDeclaredMethod("newBuilder").invoke(null);
            Class<?> mainBuilderClazz = mainBuilder.getClass();

            Method setTotalMethod = mainBuilderClazz.getDeclaredMethod("setTotal", int.class);
            setTotalMethod.invoke(mainBuilder, 1);
            Method setTimestampMethod = mainBuilderClazz.getDeclaredMethod("setTimestamp", long.class);
            setTimestampMethod.invoke(mainBuilder, System.currentTimeMillis());
            Method addMethod = mainBuilderClazz.getDeclaredMethod("addUBInfos", builderClazz);
            addMethod.invoke(mainBuilder, builder);
            // The record is built on its own after being added to the envelope. Its bytes are what
            // gets cached, while the envelope's bytes are uploaded.
            Method buildMethod = builderClazz.getDeclaredMethod("build");
            MessageLite sent = (MessageLite) buildMethod.invoke(builder);

            Method mainBuildMethod = mainBuilderClazz.getDeclaredMethod("build");
            MessageLite result2Server = (MessageLite) mainBuildMethod.invoke(mainBuilder);

            AppUtils.logProtobufMessage(result2Server);

            // head holds the envelope bytes used for the immediate upload; content holds the
            // record bytes stored for a later retry.
            saveTrace(context, protocol, result2Server.toByteArray(), sent.toByteArray());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the leftover keys to the builder's putAllArgs. The call is skipped when the map is
     * empty or has 1000 or more entries, and those keys are then not sent.
     */
    private void putArgs(HashMap<String, String> args, Object builder) {
        Method arrpendArgsMethod;
        try {
            arrpendArgsMethod = builder.getClass().getDeclaredMethod("putAllArgs", Map.class);
            if (!arrpendArgsMethod.isAccessible()) {
                arrpendArgsMethod.setAccessible(true);
            }

            if (args.size() > 0 && args.size() < 1000) {
                arrpendArgsMethod.invoke(builder, args);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one address entry: dmn is set to the key and ip to the value, and the entry is added
     * to the record with addUNAInfos. A reflection failure is printed and only that pair is left
     * out.
     */
    private void addDnsAddress(Class<?> builderClazz, Object builder, String key, String value) {

        try {
            Class<?> dnsInfo = Class.forName(classNames.get("dns.addr.info"));
            Method newBuilderMethod = dnsInfo.getDeclaredMethod("newBuilder");
            Object dnsInfoBuilder = newBuilderMethod.invoke(null);
            Class<?> dnsInfoBuilderClazz = dnsInfoBuilder.getClass();
            Method setDmnMethod = dnsInfoBuilderClazz.getDeclaredMethod("setDmn", String.class);
            setDmnMethod.invoke(dnsInfoBuilder, key);
            Method setIpMethod = dnsInfoBuilderClazz.getDeclaredMethod("setIp", String.class);
            setIpMethod.invoke(dnsInfoBuilder, value);

            Method uNAInfosMethod = builderClazz.getDeclaredMethod("addUNAInfos", dnsInfoBuilderClazz);
            uNAInfosMethod.invoke(builder, dnsInfoBuilder);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Turns a field key into its builder setter name, e.g. "ip" -> "setIp"
    private static String toSetterName(String key) {
        if (key == null) {
            return "set";
        }
        StringBuilder builder = new StringBuilder(key);
        // Capitalises by subtracting 32 from the first character, which turns an ASCII lower-case
        // letter into upper case. Example: 'd' (100) becomes 'D' (68). Keys are expected to start
        // with such a letter.
        char first = builder.charAt(0);
        return builder.delete(0, 1).insert(0, (char) (first - 32)).insert(0, "set").toString();
    }

    /**
     * An upload is attempted only when the network is available. Storage happens when the device
     * is offline or the upload returns false. Example: online and the upload fails, so the row is
     * stored; offline, so it is stored without an upload attempt.
     */
    private void saveTrace(Context context, String protocol, final byte[] head, byte[] content) {

        boolean available = AppUtils.isNetworkAvailable(context);
        
        // Stored when offline or when the upload fails
        boolean save = available && !DataUploader.uploadTrace(context, head, protocol) ? true : !available;
        if (save) {
            // The protocol saved with the row is later read back as the bid in sendEscapedFish, so
            // it must be a key of classNames.
            TraceItem item = new TraceItem(content, System.currentTimeMillis(), protocol);
            Logger2.debug("add trace protobuf to db " + item);
            TraceStorage.getInstance(context).insertTrace(item);
        }
    }

}
