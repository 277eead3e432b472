/*
 * Implements FileDelegate directly on java.io.File, with most methods wrapping a single File call.
 * delete and the hex conversion go through UpResourceHelper. unzip, calcHash and writeTo stream
 * data through 8 KB buffers, and unzip and writeTo share the private copy helper. Only exists and
 * delete check for a null path; the other methods pass it to the File constructor, which throws
 * NullPointerException.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * FileDelegate on java.io files.
 */
public class UpResourceFileDelegate implements FileDelegate {

    @Override
    public boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    @Override
    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    @Override
    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    @Override
    public boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    @Override
    public boolean delete(String path) {
        return path != null && UpResourceHelper.delete(new File(path));
    }

    @Override
    public String getParentPath(String path) {
        return new File(path).getParent();
    }

    @Override
    public String getFilename(String path) {
        return new File(path).getName();
    }

    @Override
    public boolean unzip(String zipPath, String targetDir) {
        File target = new File(targetDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // Canonical paths resolve ".." segments and links, so an entry such as "../x" resolves
            // outside the target and is refused below before anything is written.
            String targetPath = target.getCanonicalPath();
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName());
                String filePath = file.getCanonicalPath();
                // The separator is appended so that a sibling such as target-old is not taken as
                // lying inside target; an entry that resolves to the target itself is allowed.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An archive may list files without their folder entries, so the parents are
                    // created before writing.
                    file.getParentFile().mkdirs();
                    // Each read of the zip stream stops at the end of the current entry, so copy
                    // writes just this entry. copy closes only its output, which leaves the zip
                    // stream open for the next entry.
                    copy(zip, file);
                }
            }
            // Success means the target folder exists afterwards, so an empty archive unpacked into
            // a missing folder returns false.
            return target.isDirectory();
        } catch (IOException e) {
            // Any IO failure, including a refused entry, is logged and turned into false; files
            // already unpacked are left in place.
            UpResourceLog.logger().warn("unzip failed: " + zipPath, e);
            return false;
        }
    }

    @Override
    public boolean rename(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }

    @Override
    public String[] listSubNames(String dirPath) {
        return new File(dirPath).list();
    }

    @Override
    public String calcHash(String path, String algorithm) throws NoSuchAlgorithmException, IOException {
        // An unknown algorithm name throws NoSuchAlgorithmException before the file is opened.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream input = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, count);
            }
        }
        return UpResourceHelper.bytes2HexStr(digest.digest());
    }

    @Override
    public void writeTo(InputStream input, String path) throws IOException {
        // Wrapping the caller's stream in try-with-resources closes it as the interface promises,
        // even when the copy fails.
        try (InputStream in = input) {
            copy(in, new File(path));
        }
    }

    private void copy(InputStream input, File file) throws IOException {
        try (OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
        }
    }
}
