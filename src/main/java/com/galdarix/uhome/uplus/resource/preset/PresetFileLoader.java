/*
 * Source of preset resource files: lists the available file names and opens one of them by name.
 */
package com.galdarix.uhome.uplus.resource.preset;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface PresetFileLoader {

    List<String> scanPresetFilenameList();

    InputStream openPresetFile(String filename) throws IOException;
}
