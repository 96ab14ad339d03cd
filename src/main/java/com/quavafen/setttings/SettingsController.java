/*
 * Process-wide front end for the settings screen. Loading and saving SettingsState is forwarded to
 * SettingsManager, while measuring and clearing caches run on fresh background threads. Progress
 * goes to a single Handler set through setHandler, which also registers that handler with
 * SettingsManager so that save messages reach it too. The expected order is getInstance, then
 * setHandler, then the calls, and finally releaseInstance, which unregisters the handler and drops
 * the singleton so the next getInstance builds a new controller.
 */
package com.quavafen.setttings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.constants.AppConstants;
import com.quavafen.crypto.FileUtils;
import com.quavafen.setttings.model.SettingsState;

import java.io.File;
import java.io.FilenameFilter;

public class SettingsController {

    /**
     * Created with the context from the first getInstance call. Contexts passed to later calls are
     * ignored until releaseInstance clears this.
     */
    private static SettingsController instance = null;
    
    private final boolean enabled = false;
    private final String tag = "SettingsMainControler";
    
    private Context context = null;
    
    private Handler handler = null;
    
    private FilenameFilter cacheFilter = null;
    
    private SettingsController(Context context) {
        this.context = context;
        initFilter();
    }
    
    public static synchronized SettingsController getInstance(Context context) {
        if( instance == null ) {
            instance = new SettingsController(context);
        }
        
        return instance;
    }
    
    private void initFilter() {
        // Rejects the disk cache's bookkeeping files "journal", "journal.tmp" and "journal.bkp",
        // so only cached entries count toward the image cache size. A null name is accepted.
        cacheFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if( filename != null && (
                            filename.equals("journal") 
                            || filename.equals("journal.tmp") 
                            || filename.equals("journal.bkp")) ) {
                    return false;
                }
                
                return true;
            }
        };
    }
    
    public Handler getHandler() {
        return this.handler;
    }
    
    /**
     * Unregistering the old handler before the swap stops SettingsManager from dispatching to a
     * handler this controller no longer holds. Passing null only unregisters.
     */
    public void setHandler(Handler handler) {
        final SettingsManager sm = SettingsManager.getInstance(context);

        if( this.handler != null ) {
            sm.unregisterHandler(this.handler);
        }
        
        this.handler = handler;
        
        if( this.handler != null ) {
            sm.registerHandler(this.handler);
        }
    }
    
    /**
     * 加载设置信息
     * @return SettingsState设置状态信息
     */
    public SettingsState getSettings() {
        final SettingsManager sm = SettingsManager.getInstance(context);
        return sm.getSettings();
    }
    
    /**
     * 保存设置信息
     * @param settings SettingsState设置状态信息
     */
    public void setSettings(SettingsState settings) {
        final SettingsManager sm = SettingsManager.getInstance(context);
        sm.saveSettings(settings);
    }
    
    /**
     * 测量缓存大小
     */
    public void measureCacheSize() {
        // Each call starts a new thread. The handler receives cacheMeasureStart first, then
        // cacheMeasureDone with the byte total boxed as a Long in obj.
        Thread task = new Thread() {
            @Override
            public void run() {
                final int what = SettingsConstants.MessageCodes.cacheMeasureStart;
                sendEmpty(what);
                
                long cacheSize = computeCacheSize();
                {
                    final Message msg = new Message();
                    msg.what = SettingsConstants.MessageCodes.cacheMeasureDone;
                    msg.obj = cacheSize;
                    sendMessage(msg);
                }
            }
        };
        
        task.start();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        Thread task = new Thread() {
            @Override
            public void run() {
                final int what = SettingsConstants.MessageCodes.cacheClearStart;
                sendEmpty(what);
                
                ImageCacheFactory.getDiskCache().clear();
                
                final LruDiskCache instance = ImageCacheFactory.getImageCache(context);
                // Only the LruDiskCache clear is wrapped in try. An exception thrown by any other
                // step ends the thread before cacheClearDone is sent.
                Fresco.getImagePipeline().clearCaches();
                try {
                    instance.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FileUtils.deleteDir(AppConstants.StoragePaths.DOWNLOADS_DIR);
                // The size is measured again after clearing, so the done message reports what
                // remains. If everything was deleted, that is 0.
                long cacheSize = computeCacheSize();
                {
                    final Message msg = new Message();
                    msg.what = SettingsConstants.MessageCodes.cacheClearDone;
                    msg.obj = cacheSize;
                    sendMessage(msg);
                }
            }
        };
        
        task.start();
    }
    

    /**
     * 计算缓存大小
     * @return long 缓存大小，单位：B
     */
    private long computeCacheSize() {
        // Sums three byte counts: the main disk cache directory, the image cache directory without
        // its journal files, and the downloads directory. A null cache or a null directory skips
        // its term. For example, sizes of 300, 200 and 0 give 500.
        long allSize = 0L;
        final DiskCache diskCache = ImageCacheFactory.getDiskCache();
        if( diskCache != null ) {
            long mainCacheSize = FileUtils.getSize(diskCache.getDirectory());
            allSize += mainCacheSize;
        }
        
        final LruDiskCache imageInstance = ImageCacheFactory.getImageCache(context);
        if( imageInstance != null && imageInstance.getDirectory() != null ) {
            long thumbnailsCacheSize = FileUtils.getFilteredSize(imageInstance.getDirectory(), cacheFilter);
            allSize += thumbnailsCacheSize;
        }
        
        long filesCacheSize = FileUtils.getSize(new File(AppConstants.StoragePaths.DOWNLOADS_DIR));
        allSize += filesCacheSize;
        
        return allSize;
    }
    

    /**
     * When no handler is set, messages are dropped silently. Both send methods are called from the
     * worker threads above.
     */
    public void sendEmpty(int what) {
        if( this.handler != null ) {
            this.handler.sendEmptyMessage(what);
        }
    }
    
    public void sendMessage(Message msg) {
        if( this.handler != null ) {
            this.handler.sendMessage(msg);
        }
    }
    
    /**
     * Nulls context after unregistering, because SettingsManager.getInstance needs context to find
     * the same manager instance only on its first call.
     */
    public void release() {
        if( handler != null ) {
            SettingsManager sm = SettingsManager.getInstance(context);
            sm.unregisterHandler(handler);
            handler = null;
        }
        
        context = null;
    }
    
    public static synchronized void releaseInstance() {
        if( instance != null ) {
            instance.release();
            instance = null;
        }
    }
}
