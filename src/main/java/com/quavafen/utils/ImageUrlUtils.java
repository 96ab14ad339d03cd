/*
 * Appends image-processing query parameters of the form ?imageView2/mode/w/width/h/height,
 * optionally followed by /format/suffix, to an image URL. Null or empty URLs come back unchanged.
 */
package com.quavafen.utils;

/**
 * 七牛网址更换工具类
 */
public class ImageUrlUtils {

    public static String getWebpUrl(int width, int height, String defaultUrl) {
        // Uses mode 0 and asks for webp output.
        return buildImageUrl(0, width, height, "webp", defaultUrl);
    }

    public static String buildImageUrl(int model, int width, int height, String suffix, String defaultUrl) {
        String imageUrl = defaultUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            StringBuilder builder = new StringBuilder(defaultUrl);
            builder.append("?imageView2/").append(model);
            // A zero width or height is left out: mode 0, width 200, height 0 and suffix webp turn
            // a.jpg into a.jpg?imageView2/0/w/200/format/webp.
            if (width != 0) {
                builder.append("/w/").append(width);
            }
            if (height != 0) {
                builder.append("/h/").append(height);
            }

            builder.append("/format/").append(suffix);
            imageUrl = builder.toString();
        }

        return imageUrl;
    }

    /**
     * Same as the other buildImageUrl, but it adds no format segment.
     */
    public static String buildImageUrl(int model, int width, int height, String defaultUrl) {
        String imageUrl = defaultUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            StringBuilder builder = new StringBuilder(defaultUrl);
            builder.append("?imageView2/").append(model);
            if (width != 0) {
                builder.append("/w/").append(width);
            }
            if (height != 0) {
                builder.append("/h/").append(height);
            }

            imageUrl = builder.toString();
        }

        return imageUrl;
    }
}
