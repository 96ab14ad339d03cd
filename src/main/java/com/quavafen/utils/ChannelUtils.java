/*
 * Works out a numeric distribution channel and a promotional image URL once, when the class loads.
 * The channel comes from the first of three sources that gives one: a value saved in JsonConfig, a
 * marker entry under META-INF inside the installed APK, or a manifest meta-data key.
 * scanApkEntries opens the APK as a zip and fills the shared channelEntry and shoufaEntry strings,
 * which getChannelId and getShoufaId then split to pull out their ids. A channel found in the APK
 * or meta-data is written back to JsonConfig, so later loads take the first source.
 */
package com.quavafen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavafen.setttings.SelfDefineConfig;
import com.quavafen.quavafen.AppConfig;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * Static fields initialize top to bottom: the default channel is set before resolveChannel and
     * buildShoufaImageUrl run on class load.
     */
    public static final int baseChannel = AppConfig.TIMEOUT_MS;
    /**
     * Sentinel meaning no channel found: it is the fallback of the JsonConfig and meta-data
     * lookups, and resolveChannel uses it as the signal to try the next source.
     */
    private static final int defaultChannel = baseChannel + 1000;
    public static final int channel = resolveChannel();
    public static final String shoufaImageUrl = buildShoufaImageUrl();
    /**
     * These fields have no initializers, so the values scanApkEntries stores while channel and
     * shoufaImageUrl initialize are kept. An explicit = null would reset them after the scan,
     * because static initializers run in textual order.
     */
    private static String channelEntry, shoufaEntry;

    /**
     * 获取apk的META-INF目录下渠道文件名，其格式为：
     * XXX_000XXXX
     * 截取下划线(_)后面的部分即为渠道
     *
     * @return 渠道文件名
     */
    public static String getChannelEntry() {
        // Holds the full entry path, such as META-INF/channel_1234. It is null before any scan and
        // empty when the APK has no channel entry.
        return channelEntry;
    }

    public static void setChannelEntry(String entry) {
        channelEntry = entry;
    }

    private static int resolveChannel() {
        // A stored value equal to the sentinel is treated as missing, so the APK and the meta-data
        // are still tried.
        int defaultChannel = JsonConfig.getInstance().getInt("channel", ChannelUtils.defaultChannel);
        boolean changed = false;
        if (defaultChannel == ChannelUtils.defaultChannel) {
            try {
                String tmp = ChannelUtils.getChannelId(QuavafenApplication.getContext());
                // Example: entry META-INF/channel_1234 gives "1234", parsed to 1234. An empty id
                // throws NumberFormatException, which is swallowed, so the sentinel stays.
                defaultChannel = Integer.parseInt(tmp);
                changed = true;
            } catch (Exception ignored) {
            }
        }
        if (defaultChannel == ChannelUtils.defaultChannel) {
            defaultChannel = readChannelFromMeta(QuavafenApplication.getContext());
            if (defaultChannel != ChannelUtils.defaultChannel) {
                changed = true;
            }
        }
        // Writing only after a find keeps the sentinel out of JsonConfig, and the saved value wins
        // on the next load.
        if (changed) {
            JsonConfig.getInstance().put("channel", defaultChannel);
        }
        return defaultChannel;
    }

    private static String buildShoufaImageUrl() {
        // Starts from the APK marker, so META-INF/shoufa_abc gives shoufa_abc; with no marker the
        // id is an empty string.
        String shoufaImageUrl = getShoufaId(QuavafenApplication.getContext());

        String isLoadShoufa = SelfDefineConfig.getInstance().getLaunch(QuavafenApplication.getContext());
        // With test-server support on, a launch flag of exactly "true" and a non-empty
        // self-defined channel replace the APK value. Dots are dropped, so channel 1.2.3 gives
        // shoufa_123.
        if (DebugSettings.isTestServerSupported() && !TextUtils.isEmpty(isLoadShoufa)
                && "true".equals(isLoadShoufa) && !TextUtils.isEmpty(SelfDefineConfig.getInstance().getChannel(
                QuavafenApplication.getContext()))) {
            shoufaImageUrl = "shoufa_" + SelfDefineConfig.getInstance().getChannel(
                    QuavafenApplication.getContext()).replace(".", "");
        }

        // An empty id stays empty instead of becoming a URL, so callers can test for an empty
        // string; otherwise the id is wrapped in the CDN path with a .png suffix.
        if (!TextUtils.isEmpty(shoufaImageUrl)) {
            shoufaImageUrl = "https://img.shoufa-cdn.example/app/shoufa/" + shoufaImageUrl + ".png";
        }

        return shoufaImageUrl;
    }

    public static String getChannelId(Context context) {
        // An empty entry, which is what a scan leaves when nothing matched, starts a new full scan
        // on each call.
        if (TextUtils.isEmpty(getChannelEntry())) {
            scanApkEntries(context);
        }
        // Splits on underscores and takes the second piece: META-INF/channel_12_x gives 12, and a
        // name with no underscore, including the empty string, gives "".
        String[] cs = getChannelEntry().split("_");
        if (cs.length < 2) {
            return "";
        }
        return cs[1];
    }

    private static String getShoufaId(Context context) {
        // This checks for null rather than empty, so once any scan has set the field, even to "",
        // the APK is not read again here.
        if (shoufaEntry == null) {
            scanApkEntries(context);
        }
        // Splits on slashes, so the id keeps its shoufa_ prefix.
        String[] cs = shoufaEntry.split("/");
        String shoufaId = "";
        if (cs.length >= 2) {
            shoufaId = cs[1];
        }
        return shoufaId;
    }

    private static void scanApkEntries(Context context) {
        // Needs a non-null context: this line is outside the try, so a failure here skips the
        // finally block and leaves both fields null.
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile apk = null;
        try {
            // Reads every entry name of the installed APK; when several names match one prefix,
            // the last one in zip order wins.
            apk = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entryEnumeration = apk.entries();
            while (entryEnumeration.hasMoreElements()) {
                String zeName = entryEnumeration.nextElement()
                        .getName();
                if (zeName.startsWith("META-INF/channel_")) {
                    setChannelEntry(zeName);
                } else if (zeName.startsWith("META-INF/shoufa_")) {
                    shoufaEntry = zeName;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // Turning nulls into empty strings lets callers split without a null check, whether or
            // not the read succeeded.
            if (getChannelEntry() == null) {
                setChannelEntry("");
            }
            if (shoufaEntry == null) {
                shoufaEntry = "";
            }
        }
    }

    private static int readChannelFromMeta(Context context) {
        int channel = ChannelUtils.defaultChannel;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data, and the key may be missing or
            // not numeric. Each of these throws inside the try and leaves the sentinel.
            String channelStr = applicationInfo.metaData.getString("360_CHANNEL");
            channel = Integer.parseInt(channelStr);
        } catch (Exception ignored) {
        }
        return channel;
    }

    public static String getChannelIdOrDefault() {
        // Reads the APK marker and the meta-data directly, not the cached channel or JsonConfig;
        // with neither present it returns the sentinel as text.
        String c = getChannelId(QuavafenApplication.getContext());
        if (c.isEmpty()) {
            c = String.valueOf(readChannelFromMeta(QuavafenApplication.getContext()));
        }
        return c;
    }
}
