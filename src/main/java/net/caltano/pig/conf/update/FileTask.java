package net.caltano.pig.conf.update;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.a.a_2;
import com.a.b.c;

import java.io.File;

import net.caltano.base.MainApplication;
import net.caltano.c.b;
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
					b.a("delete", mFile);
				}
				break;
			case "download":
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					a_2 loader = new a_2(context);
					loader.a(mUrl, file, new com.a.b.b() {
						@Override
						public void a(String url, Object obj, c status) {
							onComplete(url, (File) obj, status);
						}

						public void onComplete(String url, File obj, c status) {
							if (obj != null && obj.exists()) {
								b.a("download", mUrl);
							} else {
								b.a("download_error", mUrl);
							}
						}
					});
				}
				break;
		}
	}
}
