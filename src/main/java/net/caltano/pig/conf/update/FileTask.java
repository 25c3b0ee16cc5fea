package net.caltano.pig.conf.update;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.stat.StatReporter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

import net.caltano.base.MainApplication;
import net.caltano.json.JsonProperty;

@Keep
public class FileTask {
	private static final String TAG = "FileTask";

	private String mAction;
	private String mFile;
	private String mUrl;
	private String mType;

	@JsonProperty("action")
	public void setAction(String action) {
		mAction = action;
	}

	@JsonProperty("file")
	public void setFile(String file) {
		mFile = file;
	}

	@JsonProperty("type")
	public void setType(String type) {
		mType = type;
	}

	@JsonProperty("url")
	public void setUrl(String url) {
		mUrl = url;
	}

	private boolean validate() {
		return !TextUtils.isEmpty(mFile) && !TextUtils.isEmpty(mAction) && ("sd".equals(mType) || "data".equals(mType));
	}

	public void execute(Context context) {
		if (!validate()) {
			return;
		}
		File file = null;
		switch (mType) {
			case "sd":
				file = MainApplication.sdFile(mFile);
				break;
			case "data":
				file = MainApplication.dataFile(context, mFile);
				break;
		}
		switch (mAction) {
			case "delete":
				if (file.exists()) {
					file.delete();
					StatReporter.trackEvent("delete", mFile);
				}
				break;
			case "download":
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					AQuery loader = new AQuery(context);
					loader.download(mUrl, file, new AjaxCallback<File>() {
						@Override
						public void callback(String url, File obj, AjaxStatus status) {
							if (obj != null && obj.exists()) {
								StatReporter.trackEvent("download", mUrl);
							} else {
								StatReporter.trackEvent("download_error", mUrl);
							}
						}
					});
				}
				break;
		}
	}
}
