/*
 * Immutable event whose only content is an int status fixed at construction; subscribers read it
 * through getStatus.
 */
package com.quavafen.event;

/**
 * EventBus event carrying one status code. The secondary tab page takes it as the key of the
 * sub-tab to show (MainActivity's main_secondary_current_tab).
 */
public class StatusCodeHolder {

    private final int status;

    public StatusCodeHolder(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
