/*
 * Callback for HeadlineEventBus, told when a key's value changes or is cleared.
 */
package com.quavafen.headline;

public interface HeadlineListener {
    
    public void onValueChanged(String key, String value);
    
    public void onValueCleared(String key);
    
}
