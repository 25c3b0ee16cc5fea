package net.caltano.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import app.stat.StatUtils;
import app.util.FileUtils;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.File;

import net.caltano.pig.ads.InstallMonitor;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MainApplication extends BaseApplication {

	public static File sdFile(String type, String filename) {
		File path = Environment.getExternalStorageDirectory();
		return new File(path, "qjpig" + File.separator + type + File.separator + filename);
	}

	public static File dataFile(Context context, String filename) {
		File files = context.getFilesDir();
		File parent = files.getParentFile();
		return new File(parent, filename);
	}

	public static File sdFile(String type) {
		return sdFile(type, "");
	}

	private void initLibraries() {
		File cache = sdFile("cache");
		AbstractAjaxCallback.setTimeout(10000);
		AQUtility.setCacheDir(cache);
		if (Build.VERSION.SDK_INT >= 21) {
			AQUtility.cleanCacheAsync(this, 0x4000000L, 16 * 0x100000L);
		} else {
			AQUtility.cleanCacheAsync(this, 0x4000000L, 8 * 0x100000L);
		}
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		AbstractAjaxCallback.setSSF(sf);
	}

	public static void clearCaches(Context context) {
		new WebView(context).clearCache(true);
		FileUtils.deleteRecursive(sdFile("article"));
		FileUtils.deleteRecursive(sdFile("share"));
		FileUtils.deleteRecursive(sdFile("update"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Install the crash handler only in non-debuggable builds
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}
		StatUtils.init(this);
		initLibraries();
		com.c.a.a.a(this);
		InstallMonitor.getInstance(this);
	}
}
