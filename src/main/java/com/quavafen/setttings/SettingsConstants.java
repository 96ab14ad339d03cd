/*
 * Constants shared by the settings code. They hold the message codes sent to registered handlers
 * by the save and cache tasks, and the preferences file name and keys under which SettingsManager
 * persists SettingsState.
 */
package com.quavafen.setttings;

public interface SettingsConstants {
    
    /**
     * Codes come in pairs, each done code one above its start code. Done messages carry their
     * result in obj: a Long byte count for the cache codes, a SettingsState copy for saveDone.
     */
    public interface MessageCodes {
        
        public static final int saveStart = 90000;
        public static final int saveDone = 90001;
        
        public static final int cacheMeasureStart = 90100;
        public static final int cacheMeasureDone = 90101;
        
        public static final int cacheClearStart = 90200;
        public static final int cacheClearDone = 90201;
        
    }
    
    public interface PreferenceKeys {
        public static final String settingsFileName = "sharedpreferences_settings_file_name";
        public static final String keyFlowSave = "sharedpreferences_key_flowsave";
        public static final String keyAutodownOfflineMap = "sharedpreferences_key_autodown_offlinemap";
    }
}
