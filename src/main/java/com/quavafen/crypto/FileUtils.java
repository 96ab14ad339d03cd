/*
 * Static file helpers built on three private primitives. copy streams bytes through an 8 KB
 * buffer, readStream collects a stream into memory with it, and close shuts a stream while
 * ignoring errors. Readers check the path first and decode text as UTF-8, while writers create
 * missing parent folders through makeDirs before opening the target. Sizes walk folder trees
 * recursively, and unzip checks each entry's resolved path against its destination before writing
 * it.
 */
package com.quavafen.crypto;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: reading bundled assets and files, copying, sizes, unzipping. Text is UTF-8. The
 * read and write helpers report failure by their result (null, empty or false), not by throwing.
 */
public final class FileUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * No instances; every helper is static.
     */
    private FileUtils() {
    }

    public static boolean exists(String path) {
        // True for files and folders alike; fileExists below accepts only regular files.
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Length of one file; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        // A folder gives 0 here; getSize adds up its content instead.
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * Total length of a file, or of every file under a directory.
     */
    public static long getSize(File file) {
        return getFilteredSize(file, null);
    }

    /**
     * Like getSize, counting only files the filter accepts (every file for a null filter).
     */
    public static long getFilteredSize(File file, FilenameFilter filter) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // The filter sees the parent folder and the name, as FilenameFilter expects; folders
            // themselves are never filtered, so the walk always goes into them.
            return filter == null || filter.accept(file.getParentFile(), file.getName()) ? file.length() : 0;
        }
        long size = 0;
        // listFiles gives null for a folder that cannot be read, which then adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFilteredSize(child, filter);
            }
        }
        return size;
    }

    /**
     * "0B", "512B", "1.50KB", "2.00MB", "1.00GB".
     */
    public static String formatFileSize(long size) {
        // The pattern always shows two decimals; every branch that uses it divides a size that is
        // at least 1 unit, so the integer part is never empty.
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // E.g. 1536 bytes: 1536 / 1024.0 = 1.5, shown as "1.50KB".
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Text of a bundled asset, or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // readStream loads the whole asset into memory before decoding it.
            return new String(readStream(in), CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the error path.
            close(in);
        }
    }

    /**
     * Text of a file, or null when it cannot be read.
     */
    public static String readFile(String path) {
        // A missing file and a read error both come back as null from readBytes.
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, CHARSET);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Content of a file, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        // Folders and missing paths give null without opening anything.
        if (!fileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content with text, creating missing parent folders.
     */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        // Parents are made first so that a path into a new folder can still be written; if that
        // fails, the open below throws and false is returned.
        makeDirs(file.getParent());
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so old content longer than the new text
            // does not remain.
            out = new FileOutputStream(file);
            // A null text writes an empty file instead of failing.
            out.write((text != null ? text : "").getBytes(CHARSET));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies source to target, replacing target and creating its parent folders.
     */
    public static boolean copyFile(String source, String target) {
        if (!fileExists(source)) {
            return false;
        }
        File targetFile = new File(target);
        makeDirs(targetFile.getParent());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(targetFile);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even when the copy stops midway; the target may then hold
            // only part of the source.
            close(in);
            close(out);
        }
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing folder counts as success; mkdirs is tried only when the folder is missing,
        // and a plain file at that path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static boolean deleteDir(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            // A path that is already gone counts as deleted.
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete removes only empty folders; their
                // results are ignored, so a child that stays makes the delete of its folder fail.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * "a.zip" gives "a", "a.b.zip" gives "a.b", a name without a dot is returned as is.
     */
    public static String getNameWithoutExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 leaves names that start with a dot untouched: ".nomedia" is returned whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Extracts every entry of the zip file into destDir.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The destination is created first so that entries can be resolved against its canonical
        // path.
        makeDirs(destDir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links; e.g. an entry named "../x" resolves
                // beside destDir, fails both tests and ends the extraction with an IOException,
                // while files already written stay.
                String destPath = dest.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // Adding the separator keeps a sibling such as "/data/outX" from passing as inside
                // "/data/out".
                String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    makeDirs(target.getPath());
                } else {
                    // Parents are made for every file, since an archive may list a file before its
                    // folder or leave folder entries out.
                    makeDirs(target.getParent());
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy writes exactly this entry.
                        copy(in, out);
                    } finally {
                        // Each output is closed before the next entry is opened.
                        close(out);
                    }
                }
                // Skips any unread data of the entry before getNextEntry is called again.
                in.closeEntry();
            }
        } finally {
            close(in);
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // 8 KB per read; the loop ends only when read returns -1.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are dropped so that a failing close never replaces the caller's
                // result.
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
