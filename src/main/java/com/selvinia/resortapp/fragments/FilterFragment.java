/*
 * Abstract base fragment whose getTitle returns null unless overridden.
 */
package com.selvinia.resortapp.fragments;

import android.content.Context;

public abstract class FilterFragment extends SelviniaBaseFragment {
    public String getTitle(Context context) {
        return null;
    }
};
