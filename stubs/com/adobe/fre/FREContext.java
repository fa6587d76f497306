// Stand-in for the AIR runtime's extension context: a status event goes to the Android log, not to ActionScript.
package com.adobe.fre;

import android.util.Log;

public class FREContext {
	public void dispatchStatusEventAsync(String code, String level) {
		Log.i("FREContext", code + " " + level);
	}
}
