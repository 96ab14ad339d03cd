/*
 * Classifies media files by calling the framework's MediaFile file-type methods through reflection
 * handles looked up once in the static block. getMediaFileType turns a file name into an integer
 * type code, which isAudioType, isVideoType and isImageType then test. Each of these returns 0 or
 * false when its handle was not found. getFileExtension and isImageExtension give a plain string
 * check that needs no reflection.
 */
package com.quavafen.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaFileUtils {
    private static Class<?> mediaFileClass;
    private static Class<?> mediaFileTypeClass;

    private static Field fileTypeField;

    /**
     * Names of the static methods looked up on MediaFile. A lookup fails if the framework has no
     * method with that name and parameter type.
     */
    private static String getFileTypeName = "getFileType";
    private static String isAudioTypeName = "isAudioFileType";
    private static String isVideoTypeName = "isVideoFileType";
    private static String isImageTypeName = "isImageFileType";

    private static Method getFileTypeMethod;
    private static Method isAudioMethod;
    private static Method isVideoMethod;
    private static Method isImageMethod;

    // android.media.MediaFile is a hidden framework class, reached through reflection
    static {
        // Each failure is only logged. Anything not found stays null, and the methods below then
        // return their default value.
        try {
            // All lookups run in one try, so the first failure stops the rest: if isVideoFileType
            // is missing, isImageMethod stays null as well.
            mediaFileClass = Class.forName("android.media.MediaFile");
            mediaFileTypeClass = Class.forName("android.media.MediaFile$MediaFileType");

            fileTypeField = mediaFileTypeClass.getField("fileType");

            getFileTypeMethod = mediaFileClass.getMethod(getFileTypeName, String.class);

            isAudioMethod = mediaFileClass.getMethod(isAudioTypeName, int.class);

            isVideoMethod = mediaFileClass.getMethod(isVideoTypeName, int.class);

            isImageMethod = mediaFileClass.getMethod(isImageTypeName, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public static int getMediaFileType(String fileName) {
        int type = 0;
        if (getFileTypeMethod == null || fileTypeField == null) return type;

        try {
            // Static methods ignore the receiver passed to invoke, so passing mediaFileClass here
            // has no effect.
            Object object = getFileTypeMethod.invoke(mediaFileClass, fileName);
            // Gives -1 when getFileType returns null, and otherwise reads the fileType field. 0 is
            // returned when the handles are missing or the call fails.
            type = object == null ? -1 : fileTypeField.getInt(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return type;
    }

    public static boolean isAudioType(int type) {
        boolean isAudio = false;
        if (isAudioMethod == null) return isAudio;

        try {
            // The result is unboxed from Boolean; any reflection failure is logged and leaves
            // false.
            isAudio = (Boolean)isAudioMethod.invoke(mediaFileClass, type);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return isAudio;
    }

    public static boolean isVideoType(int type) {
        boolean isVideo = false;
        if (isVideoMethod == null) return isVideo;

        try {
            isVideo = (Boolean)isVideoMethod.invoke(mediaFileClass, type);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return isVideo;
    }

    public static boolean isImageType(int type) {
        boolean isImage = false;
        if (isImageMethod == null) return isImage;

        try {
            isImage = (Boolean)isImageMethod.invoke(mediaFileClass, type);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return isImage;
    }

    public static String getFileExtension(String path) {
        String ext = "";
        if (path != null) {
            int dotIndex = path.lastIndexOf(".");
            // Takes the text after the last dot anywhere in the path, in lower case: photos/a.JPG
            // gives jpg, and a path with no dot gives an empty string.
            if (dotIndex != -1) {
                ext = path.substring(dotIndex + 1).toLowerCase();
            }
        }

        return ext;
    }

    public static boolean isImageExtension(String extension) {
        // Matches exact lower-case extensions without the dot, as getFileExtension returns them,
        // so JPG or .jpg do not match.
        return extension != null && (
                extension.equals("jpg")
                || extension.equals("gif")
                || extension.equals("png")
                || extension.equals("jpeg")
                || extension.equals("bmp")
                || extension.equals("wbmp")
                || extension.equals("ico")
                || extension.equals("jpe"));

    }
}
