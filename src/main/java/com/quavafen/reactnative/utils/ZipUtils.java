/*
 * Extracts a single file from a zip archive to a given path, for bundles that are downloaded
 * zipped.
 */
package com.quavafen.reactnative.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zipped bundle.
 */
public class ZipUtils {

    /**
     * Writes the first file of the zip at zipPath to the file targetPath; false when the zip holds
     * no file or cannot be read.
     */
    public static boolean unzip(String zipPath, String targetPath) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            // Directory entries are skipped. The first file entry is written and the method
            // returns at once, so later entries are ignored.
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File target = new File(targetPath);
                if (target.getParentFile() != null) {
                    // Parent folders are created so the target can be written even when the bundle
                    // folder does not exist yet.
                    target.getParentFile().mkdirs();
                }
                // FileOutputStream replaces any file already at targetPath.
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // This read covers only the current entry and returns -1 at the entry's end.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
                return true;
            }
            // Reached only when the zip holds no file entry, for example an empty archive.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
