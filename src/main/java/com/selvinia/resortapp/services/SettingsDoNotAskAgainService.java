/*
 * Handles every start intent the same way and ignores its contents: it stores GPS as disabled
 * through SettingsManager.
 */
package com.selvinia.resortapp.services;

import android.app.IntentService;
import android.content.Intent;

import com.selvinia.resortapp.utilities.SettingsManager;

public class SettingsDoNotAskAgainService extends IntentService {


    public SettingsDoNotAskAgainService() {
        super("SettingsDoNotAskAgainService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SettingsManager.setGpsEnabled(this, false);
    }
}
