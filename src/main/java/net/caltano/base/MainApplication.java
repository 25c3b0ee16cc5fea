package net.caltano.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.a.b.b;

import java.io.File;

import net.caltano.c.c;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MainApplication extends Application {

	public static File sdFile(String type, String filename) {
		File path = Environment.getExternalStorageDirectory();
		File file = new File(path, "qjpig" + File.separator + type + File.separator + filename);
		return file;
	}

	public static File dataFile(Context context, String filename) {
		File files = context.getFilesDir();
		File parent = files.getParentFile();
		File cache = new File(parent, filename);
		return cache;
	}

	public static File sdFile(String type) {
		return sdFile(type, "");
	}

	private void initLibraries() {
		File cache = sdFile("cache");
		b.a(10000);
		com.a.c.a.a(cache);
		if (Build.VERSION.SDK_INT >= 21) {
			com.a.c.a.a(this, 0x4000000L, 16 * 0x100000L);
		} else {
			com.a.c.a.a(this, 0x4000000L, 8 * 0x100000L);
		}
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		b.a(sf);
	}

	public static void clearCaches(Context context) {
		new WebView(context).clearCache(true);
		net.caltano.d.a.a(sdFile("article"));
		net.caltano.d.a.a(sdFile("share"));
		net.caltano.d.a.a(sdFile("update"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Install the crash handler only in non-debuggable builds
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			Thread.setDefaultUncaughtExceptionHandler(new net.caltano.b.a());
		}
		c.a(this);
		initLibraries();
		com.c.a.a.a(this);
	}
}
