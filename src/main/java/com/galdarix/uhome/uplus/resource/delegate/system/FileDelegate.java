package com.galdarix.uhome.uplus.resource.delegate.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * The file operations the resource steps need, on paths given as text.
 */
public interface FileDelegate {

    String SEPARATOR = File.separator;

    boolean exists(String path);

    boolean isDirectory(String path);

    boolean isFile(String path);

    boolean mkdirs(String path);

    /** Deletes a file, or a folder with all it holds. */
    boolean delete(String path);

    String getParentPath(String path);

    String getFilename(String path);

    /** Unpacks a zip file into the folder targetDir. */
    boolean unzip(String zipPath, String targetDir);

    boolean rename(String fromPath, String toPath);

    String[] listSubNames(String dirPath);

    /** The file's digest by the given algorithm, as lower-case hex. */
    String calcHash(String path, String algorithm) throws NoSuchAlgorithmException, IOException;

    /** Copies the stream into the file and closes the stream. */
    void writeTo(InputStream input, String path) throws IOException;
}
