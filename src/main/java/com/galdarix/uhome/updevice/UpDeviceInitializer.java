/*
 * Plugs the device module into the init framework: it sets up UpDeviceInjection with the
 * application and no custom data source, then returns the shared instance.
 */
package com.galdarix.uhome.updevice;

import android.app.Application;

import com.galdarix.uhome.upinit.Initializer;

public class UpDeviceInitializer implements Initializer<UpDeviceInjection> {

	public static final String NAME = "001-UpDeviceInitializer";

	@Override
	public UpDeviceInjection initialize(Application application) {
		UpDeviceInjection.initialize(application);
		return UpDeviceInjection.getInstance();
	}
}
