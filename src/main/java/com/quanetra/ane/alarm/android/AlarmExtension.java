/*
 * Keeps the FREContext handed to the AIR runtime in a static field, which dispose sets back to
 * null.
 */
package com.quanetra.ane.alarm.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

// The extension's initializer, created by the AIR runtime.
public class AlarmExtension implements FREExtension {

	public static FREContext context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String type) {
		// Each call replaces the stored context.
		context = new FREContext();
		return context;
	}

	@Override
	public void dispose() {
		context = null;
	}

}
