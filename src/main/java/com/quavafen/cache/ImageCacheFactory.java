/*
 * Holds process-wide image caches, each created lazily on first request under the class lock.
 * getDiskCache builds an unbounded cache in the images folder with MD5 file names. getImageCache
 * builds an LRU cache in the app cache folder. getCachedFile looks an URL up in the first of
 * these. Both caches are static, so every caller shares the same instances.
 */
package com.quavafen.cache;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.quavafen.constants.AppConstants;

import java.io.File;
import java.io.IOException;

/**
 * The image caches. The disk cache keeps downloaded images in AppConstants.StoragePaths.IMAGES_DIR,
 * each named by FileNameGenerator; it is the disk cache of the image loader, so an image the
 * loader fetched can be found again by its URL. The image cache is a size-bounded cache for
 * smaller pictures in the app's cache folder.
 */
public class ImageCacheFactory {

    /**
     * 50L * 1024 * 1024 = 52,428,800 bytes; the L keeps the product a long.
     */
    private static final long IMAGE_CACHE_MAX_SIZE = 50L * 1024 * 1024;

    private static ImageCacheFactory instance;
    private static DiskCache diskCache;
    private static LruDiskCache imageCache;

    private ImageCacheFactory() {
    }

    public static synchronized ImageCacheFactory getInstance() {
        if (instance == null) {
            instance = new ImageCacheFactory();
        }
        return instance;
    }

    public static synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            // The reserve directory is null.
            diskCache = new UnlimitedDiskCache(new File(AppConstants.StoragePaths.IMAGES_DIR), null,
                    new FileNameGenerator());
        }
        return diskCache;
    }

    /**
     * Null when the cache folder cannot be opened.
     */
    public static synchronized LruDiskCache getImageCache(Context context) {
        // If creation fails the field stays null, so the next call tries again.
        if (imageCache == null) {
            try {
                imageCache = new LruDiskCache(new File(context.getCacheDir(), "image_cache"),
                        new FileNameGenerator(), IMAGE_CACHE_MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageCache;
    }

    /**
     * The disk-cache file of the image at url; it exists only once the image has been loaded.
     */
    public File getCachedFile(String url) {
        // get maps the URL to its file through the same FileNameGenerator used when the file was
        // written.
        return getDiskCache().get(url);
    }
}
