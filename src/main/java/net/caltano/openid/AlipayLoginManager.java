/*
 * Starts an Alipay sign-in by fetching the auth-info string from the configured server and passing
 * it to AlipayLoginCallback, which runs the Alipay step.
 */
package net.caltano.openid;

import android.app.Activity;

import app.stat.StatUtils;
import com.androidquery.AQuery;
import net.caltano.conf.AppConfig;

public class AlipayLoginManager {

	private static AlipayLoginManager instance;
	OpenIdListener listener;

	public static AlipayLoginManager getInstance() {
		if (instance == null) {
			instance = new AlipayLoginManager();
		}
		return instance;
	}

	public void login(final Activity activity,OpenIdListener listener) {
		// Each call replaces the listener, so only the latest caller receives the result.
		this.listener = listener;
		AQuery apiRequest = new AQuery(activity.getApplicationContext());
		String url = AppConfig.ALIPAY_AUTH_URL + "?" + StatUtils.getStatParams();
		apiRequest.ajax(url, String.class, new AlipayLoginCallback(this,activity));
	}


}
