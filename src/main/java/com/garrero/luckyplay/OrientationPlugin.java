/*
 * Reacts to device configuration changes. It resets the webview's layout to fill its parent, which
 * replaces any fixed height set on the old layout params, and reports the new orientation to
 * JavaScript. Reports go only to the callback that setupCallback registered, and are kept alive
 * for repeated use.
 */
package com.garrero.luckyplay;

import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationPlugin extends CordovaPlugin {

	/**
	 * Null until setupCallback runs. Orientation changes before then are not reported.
	 */
	private CallbackContext _jsCallbackId;

	@Override
	protected void pluginInitialize() {
		super.pluginInitialize();
	}

        // Resets the webview to fill its parent and reports the new orientation to JS
        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.getView().setLayoutParams(params);
            // The layout reset happens whether or not a callback is registered. Only the report
            // depends on it.
            getOrientation(newConfig.orientation);
        }
    
        public void getOrientation(final int orientation) {
            if ( _jsCallbackId != null ) {
              // Landscape maps to 90, and every other value, including portrait and undefined,
              // maps to 0. It is sent as a string, for example {"orientation":"90"}.
              int orientationDegrees = 0;
              if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                  orientationDegrees = 90;
              }
              JSONObject orientationJSON = new JSONObject();
              try {
                orientationJSON.put("orientation",Integer.toString(orientationDegrees));
                sendMessageToJS(orientationJSON);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
        }
    
	private void sendMessageToJS(JSONObject orientationJSON) {
	      PluginResult result = new PluginResult(PluginResult.Status.OK, orientationJSON);
		  // Keeping the callback lets the same JavaScript callback receive each later change.
		  result.setKeepCallback(true);
		  _jsCallbackId.sendPluginResult(result);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Register the callback used to report orientation changes
		if(action.equals("setupCallback")){
			Log.d("OrientationPlugin", "--^^^^ cordova OrientationPlugin!!! ");
			_jsCallbackId = callbackContext;
		}

		// Returns true for any action. Actions other than setupCallback are silently accepted.
		return true;

	}
}
