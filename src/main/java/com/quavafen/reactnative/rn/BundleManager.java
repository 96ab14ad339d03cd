/*
 * Stores React Native bundle files in the loader's bundle directory and tracks, per bundle id, the
 * downloaded version in the "download_version" preferences. Update tasks read the stored version
 * before asking the server. They write the downloaded bytes with saveBundle and record a verified
 * version with updateDownloadVersion. An error resets the version to 0 through
 * clearDownloadVersion. checkBaseVersion compares a stored base number with AppConfig.baseVersion;
 * when they differ, it deletes old bundle files and all download records.
 */
package com.quavafen.reactnative.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quavafen.crypto.FileUtils;
import com.quavafen.reactnative.exception.BundleUpdateException;
import com.quavafen.reactnative.utils.ZipUtils;
import com.quavafen.utils.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class BundleManager {

    private static String logTag = BundleManager.class.getSimpleName();
    /**
     * In-memory copy of the version an update task read at its start; updateDownloadVersion resets
     * it to 0 when no stored version exists.
     */
    private int version = 0;
    /**
     * Holds the maxVersion an update task received for update types 1 and 2; it lives only in this
     * instance.
     */
    private int bundleState = 0;


    /**
     * bundle 保存到本地
     *
     * @param context  上下文
     * @param bundId   Bundle id
     * @param downData 当前bundle 的内容
     * @throws BundleUpdateException
     */
    public boolean saveBundle(Context context, String bundId, byte[] downData) throws BundleUpdateException {

        // An empty id, or null or empty data, returns false without touching the disk.
        if (!TextUtils.isEmpty(bundId) && (null != downData && downData.length > 0)) {
            File bundleFileDir = new File(RnBundleLoader.bundleDirPath);
            if (!bundleFileDir.exists()) {
                // Code 14 means the directory could not be created; the existence check that
                // follows reports code 15.
                if (!bundleFileDir.mkdirs()) {
                    throw new BundleUpdateException(14);
                }
            }
            if (!bundleFileDir.exists()) {
                throw new BundleUpdateException(15);
            }


            String releaseBundlePath = RnBundleLoader.getFilePath(context, bundId);
            File releaseBundleFile = new File(releaseBundlePath);

            // Any previous file is deleted and created again. A createNewFile failure becomes code
            // 9, and a write failure becomes code 8.
            if (releaseBundleFile.exists()) {
                releaseBundleFile.delete();
            }

            if (!releaseBundleFile.exists()) {
                try {
                    releaseBundleFile.createNewFile();
                } catch (IOException exception) {
                    throw new BundleUpdateException(exception.getMessage(), 9);
                }
            }
            try {
                if (releaseBundleFile.exists()) {
                    FileOutputStream fout = new FileOutputStream(releaseBundleFile);
                    fout.write(downData);
                    fout.flush();
                    fout.close();
                }else{
                    return false;
                }
                return true;
            } catch (IOException exception) {
                throw new BundleUpdateException(exception.getMessage(), 8);
            }
        }

        return false;
    }

    /**
     * A missing record reads as -1 and is reported as 0, so a bundle that was never downloaded
     * asks the server from version 0.
     */
    public static int getDownloadVersion(Context context,String bundleId) {
        int versionInfo = PreferencesHelper.getInstance().getInt2(context, "download_version", bundleId+"now_version");
        if (versionInfo == -1) {
            versionInfo = 0;
            Log.e(logTag, " download version bundle版本信息是" + versionInfo);
        } else {
            Log.e(logTag, "download version bundle 版本信息是" + "versionInfo" + versionInfo);
        }
        return versionInfo;
    }


    public void updateDownloadVersion(Context context, int version,String bundleId) {
        Log.e(logTag, "update downloadVersion info" + version);
        // Only positive versions are stored. The current now_version moves to last_version before
        // the new one is written: now 3 followed by update 5 gives last 3 and now 5. With no
        // stored value, -1 is copied into last_version and the in-memory version is reset to 0.
        if (version > 0) {
            int now_version = PreferencesHelper.getInstance().getInt2(context, "download_version", bundleId+"now_version");
            if (now_version == -1) {
                this.version  = 0;
            }
            PreferencesHelper.getInstance().putInt(context, "download_version", bundleId+"last_version", now_version);
            PreferencesHelper.getInstance().putInt(context, "download_version", bundleId+"now_version", version);
        }
    }

    /**
     * Reads now_version and writes the same value back under the same key.
     */
    public void refreshNowVersion(Context context,String bundleId){
        int version = PreferencesHelper.getInstance().getInt2(context, "download_version", bundleId+"now_version");
        PreferencesHelper.getInstance().putInt(context, "download_version", bundleId+"now_version", version);
    }

    public void clearDownloadVersion(Context context,String bundleId) {
        Log.e(logTag, "clearDownload version info");
        // Writing 0 rather than removing the key makes getDownloadVersion return 0, so the next
        // check requests from version 0.
        PreferencesHelper.getInstance().putInt(context, "download_version", bundleId+"now_version", 0);
    }


    public void checkBaseVersion(Context context){


        // A default of -1 marks a first run. Any stored value other than AppConfig.baseVersion
        // (for example 1 against 2) stores the new base and runs the upgrade clean-up; an equal
        // value does nothing.
        int baseInfoVersion = context.getSharedPreferences("BASE_VERSION_KEY",Context.MODE_PRIVATE).getInt("BASE_VERSION_KEY", -1);
        if(baseInfoVersion<0 || baseInfoVersion!=AppConfig.baseVersion){
            SharedPreferences.Editor editor = context.getSharedPreferences("BASE_VERSION_KEY",Context.MODE_PRIVATE).edit();
            editor.putInt("BASE_VERSION_KEY",AppConfig.baseVersion);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a repeat call in the same process already sees the new base.
            editor.apply();
            handleVersionUpgrade(context);
        }
    }

    /**
     * 处理版本升级
     * @param context
     */
    private void handleVersionUpgrade(Context context){
        // File deletion runs on its own thread while the records are cleared at once, so this
        // method returns before the files are gone.
        deleteOldBundleFiles(context);
        clearDownloadRecords(context);
    }

    /**
     * 删除旧bundle
     * @param context
     */
    private void deleteOldBundleFiles(Context context){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Only files with the extension bundle or bk are removed; other files stay.
                // listFiles returns null for a missing directory, and that case is skipped.
                String releaseBundlePath = RnBundleLoader.getBundleDir();
                File downloadDir = new File(releaseBundlePath);
                File[] totalFiles = downloadDir.listFiles();
                if (totalFiles != null) {
                    try {
                        for (File f : totalFiles) {
                            if (FilenameUtils.getExtension(f.getName()).equals("bundle")) {
                                f.delete();
                            }

                            if (FilenameUtils.getExtension(f.getName()).equals("bk")) {
                                f.delete();
                            }
                        }
                    } catch (Exception e) {
                        // An exception ends the loop and is only logged.
                        Log.e(logTag, e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 删除老的下载缓存记录
     * @param context
     */
    private void clearDownloadRecords(Context context){
        PreferencesHelper.getInstance().clearPreferences(context,"download_version");
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBundleState() {
        return bundleState;
    }

    public void setBundleState(int bundleState) {
        this.bundleState = bundleState;
    }


    public void deleteBundle(Context context,String bundleId){

        // Targets the merged bundle file, named <bundleId>.android.bundle.
        String bundleFilePath = RnBundleLoader.getFilePath(context, bundleId+".android.bundle");
        File bundleFile = new File(bundleFilePath);
        if(FileUtils.fileExists(bundleFilePath)){
            bundleFile.delete();
        }
    }

    /**
     * Returns false when <bundId>.zip is absent. Otherwise it creates the release bundle file (an
     * IOException becomes code 8), extracts the zip into it, deletes the zip and returns true.
     */
    public  boolean unzipBundle(Context context,String bundId) throws BundleUpdateException{

        boolean isUnziped = false;

        String zipFilePath = RnBundleLoader.getFilePath(context, bundId+".zip");
        if(FileUtils.fileExists(zipFilePath)){
            File releaseBundleFile = new File(RnBundleLoader.getReleaseBundlePath(bundId,context));
            try {
                releaseBundleFile.createNewFile();
            } catch (IOException exception) {
                throw new BundleUpdateException(8);
            }

            ZipUtils.unzip(RnBundleLoader.getFilePath(context, bundId+".zip"),RnBundleLoader.getReleaseBundlePath(bundId,context));
            File bundleZip = new File(RnBundleLoader.getFilePath(context, bundId+".zip"));
            File bundleTemp = new File(RnBundleLoader.getFilePath(context, bundId+".zip"));
            if (bundleTemp.exists()) {
                bundleZip.delete();
            }

            isUnziped = true;
        }
        return isUnziped;

    }

}
