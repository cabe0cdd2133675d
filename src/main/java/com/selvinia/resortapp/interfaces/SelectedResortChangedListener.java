package com.selvinia.resortapp.interfaces;

/**
 * Implemented by Fragments that want to listen to changes in the selected resort.
 */
public interface SelectedResortChangedListener {

    /**
     * Called when the selected resort changes.
     */
    void selectedResortChanged();
}
