/*
 * Process-wide singleton that, once given the Application, finds module initializers listed in
 * JSON files under the assets folder init. It runs each one and keeps the Injection it returns
 * under the item's name. initialize calls tryInit, which merges every config into one sorted set,
 * creates each listed class by reflection in doInit and records the result in the injections map.
 * The initialized flag is set only after that loop finishes. getInstance refuses to return before
 * then, and lookups by name or by type read the map under its own lock.
 */
package com.galdarix.uhome.upinit;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galdarix.uhome.upinit.annotation.InitConf;
import com.galdarix.uhome.upinit.annotation.InitItem;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UpContext holding android.app.Context and exposing the contexts.
 */
public final class UpContext {
    private static final String TAG = UpContext.class.getSimpleName();

    /**
     * Created eagerly when the class loads; initialize fills this instance in rather than
     * replacing it.
     */
    private static UpContext instance = new UpContext();

    /**
     * Set to true only after every configured initializer has run, so getInstance throws before
     * and during initialization.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Weak, so this singleton does not keep the Application alive; getContext returns null once
     * the Application is collected.
     */
    private WeakReference<Application> application;

    /**
     * Keyed by InitItem name. A value is null when that item's initializer failed, and a later
     * item with the same name replaces an earlier one.
     */
    private final Map<String, Injection> injections = new HashMap<>();

    private UpContext() {

    }

    /**
     * Initialize with "android.app.Application".
     *
     * @param application the android.app.Application, it is weak referenced.
     */
    public static void initialize(Application application) {
        // Once initialization has finished, further calls return without reading the assets again.
        if (!instance.initialized.get()) {
            instance.tryInit(application);
        }
    }

    public static UpContext getInstance() {
        if (!instance.initialized.get()) {
            throw new RuntimeException("Please call UpContext.initialize() first.");
        }
        return instance;
    }

    public Context getContext() {
        return application.get();
    }

    /**
     * Get initialized injections.
     *
     * @param name the unique name for the injection.
     * @return the injection with the specific name, maybe null.
     */
    public Injection getInjectionByName(String name) {
        // A null or empty name returns null without touching the map.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Locks on the map itself, the same lock tryInit takes while filling it.
        synchronized (injections) {
            return injections.get(name);
        }
    }

    /**
     * Get initialized injections.
     *
     * @param type the type for the injection.
     * @return the injection with the specific type, maybe null.
     */
    public <T extends Injection> T getInjectionByType(Class<T> type) {
        if (type != null) {
            synchronized (injections) {
                // Returns the first match in HashMap iteration order, so when several injections
                // share the type, which one comes back is not fixed. Null entries left by failed
                // initializers never match isInstance.
                for (Injection injection : injections.values()) {
                    if (type.isInstance(injection)) {
                        return type.cast(injection);
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("all")
    private void tryInit(Application application) {
        Log.d(TAG, "UpContext.tryInit: start");

        // Stored before the initializers run because doInit passes application.get() to each of
        // them.
        this.application = new WeakReference<>(application);

        Set<InitItem> initConfigSet = loadConfigSet(application);
        // Items run in the TreeSet's order, which is InitItem's natural ordering, not the order in
        // which they appear in the files.
        for (InitItem initConfig : initConfigSet) {
            Injection injection = doInit(initConfig);
            synchronized (injections) {
                // The result is stored even when it is null, so a failed item still occupies its
                // name.
                injections.put(initConfig.getName(), injection);
            }
        }

        initialized.set(true);
    }

    private Injection doInit(InitItem initConfig) {
        if (initConfig == null) {
            return null;
        }

        try {
            // getPath gives the fully qualified class name to load. Any exception is caught below
            // and yields null, including ClassNotFoundException, reflection errors and runtime
            // exceptions from the initializer itself.
            Class<?> initializeClass = Class.forName(initConfig.getPath());
            if (validateInitializerType(initializeClass)) {
                Initializer initializer = createInitializerInstance(initializeClass);
                if (initializer != null) {
                    return initializer.initialize(application.get());
                } else {
                    Log.w(TAG, "UpContext.doInit: cannot create instance, " + initConfig);
                }
            } else {
                Log.w(TAG, "UpContext.doInit: Initializer miss match type, " + initConfig);
            }
        } catch (Exception e) {
            Log.e(TAG, "UpContext.doInit: " + e.getMessage());
        }

        return null;
    }

    /**
     * Accepts a class only when one of the interfaces it declares directly is a parameterized
     * Initializer, such as implements Initializer<Foo>. A raw implements Initializer, or one
     * inherited from a superclass, is not seen as a ParameterizedType here and is rejected.
     */
    private boolean validateInitializerType(Class<?> clazz) {
        boolean match = false;

        Type[] types = clazz.getGenericInterfaces();
        if (types != null && types.length > 0) {
            for (Type type : types) {
                if (type instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    Type rawType = parameterizedType.getRawType();
                    if (rawType == Initializer.class) {
                        return true;
                    }
                }
            }
        }

        return match;
    }

    /**
     * Uses the first declared no-argument constructor, and a class with none yields null. A
     * constructor that is not accessible throws IllegalAccessException, which doInit catches.
     */
    private Initializer createInitializerInstance(Class<?> initializeClass) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        Initializer initializer = null;
        Constructor<?>[] constructors = initializeClass.getDeclaredConstructors();
        for (Constructor<?> constructor : constructors) {
            int n = constructor.getParameterTypes().length;
            if (n == 0) {
                initializer = (Initializer) constructor.newInstance();
                break;
            }
        }
        return initializer;
    }

    private Set<InitItem> loadConfigSet(Application application) {
        // A TreeSet merges all files and drops items that compare equal, so InitItem must be
        // comparable, and its ordering decides the run order.
        Set<InitItem> totalSet = new TreeSet<>();
        AssetManager assetManager = application.getAssets();
        try {
            // Every asset under init is treated as a config file. An IOException while listing
            // leaves the set empty.
            String[] confFiles = assetManager.list("init");
            if (confFiles != null) {
                for (String confFile : confFiles) {
                    String path = "init" + File.separator + confFile;
                    Set<InitItem> confSet = loadConfigFile(assetManager, path);
                    // Files that could not be read or parsed give null or an empty set and are
                    // skipped.
                    if (confSet != null && !confSet.isEmpty()) {
                        totalSet.addAll(confSet);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return totalSet;
    }

    private Set<InitItem> loadConfigFile(AssetManager assetManager, String path) {
        Log.i(TAG, "loadConfigFile: " + path + " start");

        InputStream is = null;
        ByteArrayOutputStream os = null;
        String json = null;
        try {
            is = assetManager.open(path);
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            // Decoded with the platform default charset.
            json = new String(os.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Both streams are closed even when reading failed, in which case json stays null.
            closeQuietly(is);
            closeQuietly(os);
        }

        Log.i(TAG, "loadConfigFile: " + path + " ->\n" + json);

        // A null json from a failed read makes parseInitConf return null.
        return parseInitConf(json);
    }

    private Set<InitItem> parseInitConf(String json) {
        Set<InitItem> initSet = null;
        // Empty text, malformed JSON, or a config whose getInitList is null all give null, which
        // loadConfigSet skips.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                InitConf initConf = gson.fromJson(json, InitConf.class);
                if (initConf != null) {
                    initSet = initConf.getInitList();
                }
            } catch (JsonParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return initSet;
    }

    /**
     * Logs and swallows close errors, so cleanup in a finally block cannot replace the outcome of
     * the read.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeQuietly: " + e.getMessage());
            }
        }
    }
}
