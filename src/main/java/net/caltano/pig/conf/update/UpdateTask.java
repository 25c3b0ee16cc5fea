package net.caltano.pig.conf.update;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.stat.StatReporter;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.json.JsonProperty;

@Keep
public class UpdateTask {
	private static final String TAG = "UpdateTask";
	private String mId;
	private String mCondition;
	private String mSettings;

	public void execute(Context context) {
		if (!TextUtils.isEmpty(mCondition) && DeepLinkRouter.handleLink(context, mCondition) != 0) {
			StatReporter.trackEvent("update_settings_err", mId);
		} else {
			DeepLinkRouter.handleLink(context, mSettings);
			StatReporter.trackEvent("update_settings", mId);
		}
	}

	@JsonProperty("id")
	public void setId(String id) {
		mId = id;
	}

	@JsonProperty("cond")
	public void setCondition(String condition) {
		mCondition = condition;
	}

	@JsonProperty("set")
	public void setSettings(String settings) {
		mSettings = settings;
	}
}
