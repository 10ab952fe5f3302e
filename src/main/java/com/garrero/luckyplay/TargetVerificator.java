/*
 * Answers a JavaScript verifyProjectTarget request with a one-time JSON object. It holds the
 * fb_app_id string resource and the application ID, such as {"facebookAppID":...,
 * "bundleIdentifier":"com.garrero.luckyplay"}.
 */
package com.garrero.luckyplay;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetVerificator extends CordovaPlugin {

	private CallbackContext _jsCallbackId;

	@Override
	protected void pluginInitialize() {
		super.pluginInitialize();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if(action.equals("verifyProjectTarget")){
			_jsCallbackId = callbackContext;
			sendMessageToJS();
		}
		// Returns true for any action. Only verifyProjectTarget gets a reply.
		return true;
	}

	private void sendMessageToJS() {
		JSONObject returnObj = new JSONObject();
		try{
			// A missing fb_app_id resource throws an IllegalArgumentException, which this catch
			// does not handle.
			returnObj.put("facebookAppID",SharedSettings.getValueFromXml("fb_app_id", cordova.getActivity()));
			returnObj.put("bundleIdentifier",BuildConfig.APPLICATION_ID);
			Log.d("sendMessageToJS", SharedSettings.getValueFromXml("fb_app_id", cordova.getActivity()));
			Log.d("sendMessageToJS", BuildConfig.APPLICATION_ID);
		} catch (JSONException e){
			e.printStackTrace();
		}
		// The result is sent as OK even if a put failed, carrying whatever fields were added. It
		// is not kept, so each call gets one reply.
		PluginResult result = new PluginResult(PluginResult.Status.OK, returnObj);
		_jsCallbackId.sendPluginResult(result);
	}

}
