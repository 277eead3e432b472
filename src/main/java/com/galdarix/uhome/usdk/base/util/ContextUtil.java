package com.galdarix.uhome.usdk.base.util;

import android.content.Context;

import com.galdarix.uhome.usdk.base.SdkConstants;

import java.io.File;

/**
 * Where the SDK keeps its files (device profiles, OTA packages), and who it runs for.
 */
public class ContextUtil {

    /**
     * The SDK's own folder in the app's files folder; it may not exist yet.
     */
    public static File getSdkDir(Context context) {
        return new File(context.getFilesDir(), SdkConstants.PACKAGE_PREFIX);
    }

    public static File getSdkSubDir(Context context, String name) {
        return new File(getSdkDir(context), name);
    }

    /**
     * The app the SDK runs in, by its package name.
     */
    public static String getAccountId(Context context) {
        return context.getPackageName();
    }
}
