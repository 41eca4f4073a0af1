// Stand-in for the QQ SDK (not served here): there is no QQ app or sign-in service. A result of
// this SDK's own request code is read from the result intent and handed to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The request code the QQ app's result comes back with. */
    public static final int REQUEST_CODE = 10100;
    /** The result intent's extra that carries the response as a JSON string. */
    public static final String EXTRA_RESPONSE = "response";

    static boolean isPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "unreadable response", response));
        }
        return true;
    }
}
