/*
 * Holds three tab-style values exactly as they are set, with no parsing or checks.
 */
package com.quavafen.quavafen.theme;

/**
 * The text style of the main tabs, as the tab config gives it: the text colour ("text_color"),
 * the highlight colour of the tap animation ("motion_color") and whether that animation runs
 * ("motion_enable"). Colours are "#rrggbb" strings.
 */
public class ThemeConfig {

    /**
     * Both colours stay null until set, and any string is accepted unchanged.
     */
    private String primaryColor;
    private String secondaryColor;
    /**
     * Starts false, so a config that never sets it reports isEnabled() as false.
     */
    private boolean enabled;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
