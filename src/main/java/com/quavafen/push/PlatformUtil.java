/*
 * Identifies which vendor Android build the device runs and converts between string platform names
 * and integer type codes. getSystemPlatform reads build.prop under the system root and checks
 * vendor property keys. If none match, it tests the display id for Flyme, fetched through
 * SystemProperties by reflection. Its last successful result is kept in cachedPlatform, which
 * getPlatformType reuses while non-empty. isEmui, isMiui and isOtherPlatform call
 * getSystemPlatform directly, so each of them reads the file again. platformName maps a type code
 * back to its name.
 */
package com.quavafen.push;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class PlatformUtil {

    /**
     * Platform names produced by getSystemPlatform; PLATFORM_EUI has no matching type code, and no
     * method here returns it.
     */
    public static final String PLATFORM_MIUI     = "sys_miui" ;
    public static final String PLATFORM_EMUI     = "sys_emui" ;
    public static final String PLATFORM_FLYME    = "sys_flyme" ;
    public static final String PLATFORM_EUI      = "sys_eui" ;
    public static final String PLATFORM_OTHER    = "sys_other";

    /**
     * Integer platform codes; platformName rejects 0 and anything above TYPE_FLYME, so the valid
     * range is 1 to 4.
     */
    public static final int TYPE_OTHER  = 0x01;
    public static final int TYPE_MIUI   = 0x02;
    public static final int TYPE_EMUI   = 0x03;
    public static final int TYPE_FLYME  = 0x04;

    private static final String PROP_MIUI_VERSION_CODE     = "ro.miui.ui.version.code";
    private static final String PROP_MIUI_VERSION_NAME     = "ro.miui.ui.version.name";
    private static final String PROP_MIUI_STORAGE          = "ro.miui.internal.storage";
    private static final String PROP_EMUI_API_LEVEL        = "ro.build.hw_emui_api_level";
    private static final String PROP_EMUI_VERSION          = "ro.build.version.emui";
    private static final String PROP_HW_SYSTEM_VERSION     = "ro.confg.hw_systemversion";
    private static final String PROP_LETV_EUI              = "ro.letv.eui";
    private static final String PROP_LETV_MODEL            = "ro.product.letv_model";

    /**
     * Set only by a getSystemPlatform call that read build.prop without an IOException; null until
     * then, so the first getPlatformType call triggers a read.
     */
    private static String cachedPlatform = null;

    public static String getSystemPlatform() {
        String platform = PLATFORM_OTHER;
        try {
            Properties props = new Properties();
            // Environment.getRootDirectory is the system partition root, so this loads its
            // build.prop into a key/value table; a missing or unreadable file lands in the
            // IOException branch.
            props.load(new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop")));

            // Any one of the three MIUI keys is enough, and MIUI is tested first, so a file with
            // both MIUI and EMUI keys reports MIUI.
            boolean isMiui = props.getProperty(PROP_MIUI_VERSION_CODE, null) != null
                    || props.getProperty(PROP_MIUI_VERSION_NAME, null) != null
                    || props.getProperty(PROP_MIUI_STORAGE, null) != null;
            if(isMiui)
                platform = PLATFORM_MIUI;
            else {
                boolean isEmui = props.getProperty(PROP_EMUI_API_LEVEL, null) != null ||
                        props.getProperty(PROP_EMUI_VERSION, null) != null ||
                        props.getProperty(PROP_HW_SYSTEM_VERSION, null) != null;
                if(isEmui)
                    platform = PLATFORM_EMUI;
                else if(isFlyme())
                        platform = PLATFORM_FLYME;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the result is other and cachedPlatform is left unchanged, so
            // getPlatformType will try the read again next time.
            return PLATFORM_OTHER;
        }

        cachedPlatform = platform;
        return cachedPlatform;
    }

    public static String getDisplayVersion(){
        // The empty default means a failed reflective lookup or an unset property yields "", which
        // isFlyme treats as not Flyme.
        return getSystemProperty("ro.build.display.id", "");
    }

    public static boolean isFlyme(){
        String displayVersion = getDisplayVersion();
        // Lowercasing makes the match case-insensitive, so "Flyme" or "FLYME" anywhere in the
        // display id counts.
        displayVersion = displayVersion.toLowerCase();
        if(displayVersion.contains("flyme"))
            return true;
        return false;
    }

    public static boolean isLetv() {
        boolean isLetv = false;
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            // Either LeTV key suffices; an IOException leaves the result false.
            isLetv = props.getProperty(PROP_LETV_MODEL, null) != null || props.getProperty(PROP_LETV_EUI) != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLetv;
    }

    private static String getSystemProperty(String propName, String defaultVal){
        try
        {
            // android.os.SystemProperties is not public API, so it is reached by reflection; any
            // failure to find the class or method, or to invoke it, is caught and the caller's
            // default is returned.
            Class presystem = Class.forName("android.os.SystemProperties");

            Method get = presystem.getMethod("get", new Class[]{String.class, String.class});

            // get is static, so the receiver passed to invoke is ignored; the value it returns
            // replaces the default.
            defaultVal = (String)get.invoke(presystem, new Object[]{propName, defaultVal});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return defaultVal;
    }

    public static boolean isEmui(){
        String platform = getSystemPlatform();
        return platform.equals(PLATFORM_EMUI);
    }

    public static boolean isMiui(){
        String platform = getSystemPlatform();
        return platform.equals(PLATFORM_MIUI);
    }

    public static int getPlatformType(){
        int platformType = TYPE_MIUI;

        // Reads the platform only when nothing is cached yet; after a successful read the stored
        // name is reused. Example: a cached "sys_flyme" maps to TYPE_FLYME (4), while any
        // unmatched name, including "sys_eui", maps to TYPE_OTHER (1).
        if(TextUtils.isEmpty(cachedPlatform)){
            cachedPlatform = getSystemPlatform();
        }

        switch (cachedPlatform){
            case PLATFORM_EMUI:
                platformType = TYPE_EMUI;
                break;
            case PLATFORM_MIUI:
                platformType = TYPE_MIUI;
                break;
            case PLATFORM_FLYME:
                platformType = TYPE_FLYME;
                break;
            default:
                platformType = TYPE_OTHER;
                break;
        }

        return platformType;
    }

    public static String platformName(int platformType){
        String platformName = "";

        // Guards the code range: 0 or anything above 4, e.g. 5, throws; 2 returns "sys_miui" and 1
        // returns "sys_other".
        if(platformType == 0 || platformType > TYPE_FLYME){
            throw new IllegalArgumentException("platformtype is illegal,pleas check");
        }

        switch (platformType){
            case TYPE_EMUI:
                platformName = PLATFORM_EMUI;
                break;
            case TYPE_MIUI:
                platformName = PLATFORM_MIUI;
                break;
            case TYPE_FLYME:
                platformName = PLATFORM_FLYME;
                break;
            case TYPE_OTHER:
                platformName = PLATFORM_OTHER;
                break;
        }

        return platformName;
    }

    public static boolean isOtherPlatform(){
        String platform = getSystemPlatform();
        return platform.equals(PLATFORM_OTHER);
    }
}
