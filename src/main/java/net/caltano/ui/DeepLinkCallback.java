/*
 * Handles the deep-link API reply for AppWebViewClient.openExternal: it opens the reply's deeplink
 * field, or the url the lookup was made for when the reply is null, lacks that field or cannot be
 * read.
 */
package net.caltano.ui;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.IntentUtils;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class DeepLinkCallback extends AjaxCallback<JSONObject> {
    final AppWebViewClient owner;
    final String fallbackUrl;
    final Context context;

    DeepLinkCallback(AppWebViewClient owner, String fallbackUrl, Context context) {
        super();
        this.owner = owner;
        this.fallbackUrl = fallbackUrl;
        this.context = context;
    }

    @Override
    public void callback(String url, JSONObject obj, AjaxStatus status) {
        // A failed request gives a null obj, which keeps this fallback.
        String deepLink = fallbackUrl;
        if (obj != null) {
            try {
                if (obj.has("deeplink")) {
                    deepLink = obj.getString("deeplink");
                }
            } catch (JSONException ex) {
                Log.d("GYWebViewClient", ex.getMessage(), ex);
            }
        }
        IntentUtils.openUrl(context, deepLink);
    }
}
