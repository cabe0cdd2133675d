package com.selvinia.resortapp.interfaces;

import com.selvinia.resortapp.utilities.Commons;

/**
 * Implemented by details that react to selections from master lists.
 */
public interface MasterFragmentSelectionListener {

    /**
     * Called when the detail area should show its placeholder instead of a selected item.
     */
    void showPlaceholder();

    /**
     * Triggers handling of a selection from a master fragment list.
     * @param type which detailfragment should be targeted
     * @param id id of the selected element
     * @param searchTerms an optional search string
     */
    void handleMasterFragmentSelection(Commons.DetailFragmentType type, Integer id, String searchTerms);
}
