/*
 * Reads preset resource files from the app's assets under a fixed folder, listing the folder's
 * entries and opening a named file inside it.
 */
package com.galdarix.uhome.uplus.resource.preset;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.uhome.uplus.resource.UpResourceLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssetPresetFileLoader implements PresetFileLoader {

    private final Context context;
    private final String resPath;

    public AssetPresetFileLoader(Context context, String resPath) {
        this.context = context;
        this.resPath = resPath;
    }

    @Override
    public List<String> scanPresetFilenameList() {
        AssetManager assetManager = context.getAssets();
        try {
            // Returns null, not an empty list, when the asset manager gives back null or listing
            // throws IOException; the failure is only logged.
            String[] filenames = assetManager.list(resPath);
            if (filenames != null) {
                return Arrays.asList(filenames);
            }
        } catch (IOException e) {
            UpResourceLog.logger().info("Read asset failed: path='{}'", resPath);
        }
        return null;
    }

    @Override
    public InputStream openPresetFile(String filename) throws IOException {
        // The name is joined to the folder with File.separator; for example, folder "presets" and
        // "a.zip" open "presets/a.zip".
        return context.getAssets().open(resPath + File.separator + filename);
    }
}
