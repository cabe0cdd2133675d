package com.selvinia.resortapp.interfaces;

/**
 * Implemented by delegates of popover activities.
 */
public interface PopoverActivityDelegate {

    /**
     * Called, when activity is dismissed
     */
    void onPopoverActivityDismiss();
}
