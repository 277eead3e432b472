/*
 * Reads the app's own manifest meta-data and requested permissions through PackageManager. The
 * typed getters share getMetaData and return null, -1 or false when the context, key or bundle is
 * missing.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Arrays;
import java.util.List;

public class ManifestUtil {

    public static String getMetaString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // Bundle.getString gives null when the key is absent or is not a string.
            return metaData.getString(key);
        }

        return null;
    }

    public static int getMetaInt(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return -1;
        }

        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // Bundle.getInt gives 0 for an absent key, so 0 means the key is missing while -1
            // means there is no context, key or bundle.
            return metaData.getInt(key);
        }

        return -1;
    }

    public static boolean getMetaBoolean(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }

        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // An absent key also gives false here, so false cannot tell a missing key from a false
            // value.
            return metaData.getBoolean(key);
        }

        return false;
    }

    public static Bundle getMetaData(Context cxt) {
        if (cxt == null) {
            return null;
        }
        PackageManager pm = cxt.getPackageManager();
        if (pm == null) {
            return null;
        }

        try {
            // Without GET_META_DATA the metaData field would not be filled in.
            ApplicationInfo appInfo = pm.getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (NameNotFoundException e) {
            //don't care
        }
        // A missing package also ends up here as null.
        return null;
    }

    public static List<String> getRequestedPermissions(Context context) {
        List<String> permissionList = null;
        try {
            PackageManager pm = context.getPackageManager();
            // This first lookup only supplies packageName for the second lookup, which uses
            // GET_PERMISSIONS.
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            PackageInfo info = pm.getPackageInfo(packInfo.packageName, PackageManager.GET_PERMISSIONS);

            // A package that requests no permissions has a null array, and Arrays.asList then
            // throws NullPointerException, which the catch below logs.
            permissionList = Arrays.asList(info.requestedPermissions);
        } catch (Exception e) {
            uSDKLogger.e("Couldn't retrieve permissions for package");
        }
        // The result is null after any failure, including a null context; otherwise it is a
        // fixed-size list backed by the array.
        return permissionList;
    }
}
