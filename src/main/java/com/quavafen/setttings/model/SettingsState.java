/*
 * Mutable holder of the two settings flags, with a copy constructor. SettingsManager uses that
 * constructor so the objects it hands out stay separate from its cache.
 */
package com.quavafen.setttings.model;

public class SettingsState {
    
    private boolean flowSave = false;
    /**
     * Defaults to true, while loadSettings reads a missing preference as false.
     */
    private boolean autoDownOfflineMap = true;
    
    public SettingsState() {
    }
    
    public SettingsState(SettingsState settings) {
        copyFrom(settings);
    }
    
    /**
     * A null source leaves the current values unchanged, so new SettingsState(null) keeps the
     * defaults false and true.
     */
    public void copyFrom(SettingsState settings) {
        if( settings != null ) {
            this.flowSave = settings.getFlowSave();
            this.autoDownOfflineMap = settings.getAutoDownOfflineMap();
        }
    }
    
    public boolean getFlowSave() {
        return this.flowSave;
    }
    
    public void setFlowSave(boolean flowSave) {
        this.flowSave = flowSave;
    }

    public boolean getAutoDownOfflineMap() {
        return this.autoDownOfflineMap;
    }
    
    public void setAutoDownOfflineMap(boolean autodownOfflineMap) {
        this.autoDownOfflineMap = autodownOfflineMap;
    }
    
}
