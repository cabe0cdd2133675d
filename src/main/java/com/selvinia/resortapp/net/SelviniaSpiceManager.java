/*
 * Spice manager bound to the given service class; on construction it sets the RoboSpice logging
 * level to errors only.
 */
package com.selvinia.resortapp.net;

import android.util.Log;

import com.selvinia.resortapp.utilities.Commons;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import roboguice.util.temp.Ln;

public class SelviniaSpiceManager extends SpiceManager implements Commons {

	public SelviniaSpiceManager(Class<? extends SpiceService> clazz) {
		super(clazz);
		Ln.getConfig().setLoggingLevel(Log.ERROR);
	}
}
