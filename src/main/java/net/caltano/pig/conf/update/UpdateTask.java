package net.caltano.pig.conf.update;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import net.caltano.c.b;
import net.caltano.json.JsonProperty;

@Keep
public class UpdateTask {
	private static final String TAG = "UpdateTask";
	private String mId;
	private String mCondition;
	private String mSettings;

	public void execute(Context context) {
		if (!TextUtils.isEmpty(mCondition) && net.caltano.conf.a.a.b(context, mCondition) != 0) {
			b.a("update_settings_err", mId);
		} else {
			net.caltano.conf.a.a.b(context, mSettings);
			b.a("update_settings", mId);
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
