package com.garrero.luckyplay;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that shrinks the webview while the soft keyboard covers part of the window and
 * restores it afterwards, telling JS first if it registered a callback.
 */
public class AndroidKeyboardWorkaround extends CordovaPlugin {

	private static final String TAG = "AndroidKeyboardWorkaround";

	private static final String ABOUT_TO_SHRINK_VIEW     = "aboutToShrinkView";
	private static final String ABOUT_TO_RESTORE_VIEW    = "aboutToRestoreView";

    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    private CallbackContext _jsCallbackId;
    private int usableHeightPrevious;

	@Override
	protected void pluginInitialize() {
		super.pluginInitialize();
		this.initAndroidKeyboardWorkaround();
	}

    // Adds a global layout listener to the webview.  On each layout the reported
    // usable screen height is compared with the root view height; if the keyboard
    // takes up more than a quarter of the screen, the webview height is reduced
    // by the difference, otherwise it is restored to the full height.
    private void initAndroidKeyboardWorkaround() {
		mChildOfContent = webView.getView();
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		// The cast requires the webview's parent to use FrameLayout params; any other layout
		// params throw ClassCastException here.
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	/**
	 * Runs on every layout pass. Passes with an unchanged visible height do nothing, so the
	 * requestLayout below does not keep retriggering resizes.
	 */
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			// Example: root 2000 px, visible 1200 px gives a difference of 800, above 2000/4 =
			// 500, so the height becomes 1200.
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			if (heightDifference > (usableHeightSansKeyboard/4)) {
				// keyboard probably just became visible - shrink the app
				if ( _jsCallbackId != null ) {
					sendMessageToJS(ABOUT_TO_SHRINK_VIEW);
				}
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// keyboard probably just became hidden - grow the app
				if ( _jsCallbackId != null ) {
					sendMessageToJS(ABOUT_TO_RESTORE_VIEW);
				}
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			// usableHeightPrevious starts at 0, so the first layout pass always sets a height.
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	private void sendMessageToJS(String message) {
		PluginResult result = new PluginResult(PluginResult.Status.OK, message);
		// Keeping the callback lets the same JS callback receive every later message.
		result.setKeepCallback(true);
		_jsCallbackId.sendPluginResult(result);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Register the callback used to notify JS about view resizes
		if(action.equals("setupCallback")){
			_jsCallbackId = callbackContext;
		}

		return true;
	}
}
