/*
 * Passes a deep link from a local broadcast to JavaScript through a Cordova callback. The receiver
 * is registered when the plugin initializes and removes itself after the first message, so only
 * one deep link is captured. The link is stored in _deepLink. It goes to JavaScript at once if
 * setupCallback has already run, or later, when setupCallback is called.
 */
package com.garrero.luckyplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink extends CordovaPlugin {

  private CallbackContext _jsCallbackId;
  /**
   * An empty string means no link has arrived yet, and execute checks for exactly that value.
   */
  private String _deepLink = "";

  @Override protected void pluginInitialize() {
    super.pluginInitialize();
    getDeepLink();
  }

  private void getDeepLink() {
    LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(mMessageReceiver,
        new IntentFilter(SharedSettings.EVENT_DEEP_LINK_RECEIVED));
  }

  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      Log.d("<<Message>>","DeepLink - got message!!!!" + intent.getStringExtra("deepLink"));
      _deepLink = intent.getStringExtra("deepLink");
      if ( _jsCallbackId != null ) {
        sendMessageToJS(_deepLink);
      }
      // After this, later deep-link broadcasts reach no receiver in this plugin.
      LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);

    }
  };

  private void sendMessageToJS(String deepLink) {
    JSONObject deepLinkJSON = new JSONObject();
    try {
      deepLinkJSON.put("deepLink",deepLink);
      // No keep-callback flag is set, so this is the callback's final result, and the stored
      // context gets no further messages.
      PluginResult result = new PluginResult(PluginResult.Status.OK, deepLinkJSON);
      _jsCallbackId.sendPluginResult(result);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Register the callback and deliver a deep link that arrived earlier
    if(action.equals("setupCallback")){
      Log.d("getDeepLink",_deepLink);
      _jsCallbackId = callbackContext;
      // This covers a link that arrived before JavaScript registered, so it is delivered on
      // registration.
      if (!_deepLink.equals("")) {
        sendMessageToJS(_deepLink);
      }
    }
    return true;
  }
}
