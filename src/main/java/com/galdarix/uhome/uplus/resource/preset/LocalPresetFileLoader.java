/*
 * Reads preset resource files from a directory on the file system. It checks and lists the
 * directory through the file delegate and opens a named file inside it as a plain file stream.
 */
package com.galdarix.uhome.uplus.resource.preset;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class LocalPresetFileLoader implements PresetFileLoader {

    private final FileDelegate fileDelegate;
    private final String presetResDir;

    public LocalPresetFileLoader(FileDelegate fileDelegate, String presetResDir) {
        this.fileDelegate = fileDelegate;
        this.presetResDir = presetResDir;
    }

    @Override
    public List<String> scanPresetFilenameList() {
        if (UpResourceHelper.isBlank(presetResDir)
                || !fileDelegate.exists(presetResDir)
                || !fileDelegate.isDirectory(presetResDir)) {
            // Unlike the asset loader, a blank, missing or non-directory path throws here instead
            // of returning null.
            throw new RuntimeException("预置资源目录不存在，或不是目录");
        }

        String[] filenames = fileDelegate.listSubNames(presetResDir);

        if (filenames != null) {
            return Arrays.asList(filenames);
        }
        return null;
    }

    @Override
    public InputStream openPresetFile(String filename) throws IOException {
        String filepath = presetResDir + File.separator + filename;
        // Opened directly with FileInputStream rather than through the file delegate, so a missing
        // file throws FileNotFoundException.
        return new FileInputStream(filepath);
    }
}
