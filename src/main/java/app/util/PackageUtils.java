/*
 * Updates and installs APKs. updateApp prefers a listed app store that can open this app's market
 * page; otherwise it downloads the landing URL into the "update" area, where installApkIfValid and
 * installApk hand the file to the system installer. Downloads finish in FileDownloadCallback,
 * which calls back into installApkIfValid.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.stat.StatReporter;
import com.androidquery.AQuery;
import net.caltano.base.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class PackageUtils {
    private final static Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(\\.(\\d+))?(\\.(\\d+))?(\\.(\\d+))?");

    /**
     * Store packages in the order updateApp prefers them.
     */
    private static final String[] APP_STORE_PACKAGES = {
            "com.oppo.market",//OPPO
            "com.bbk.appstore",//VIVO
            "com.huawei.appmarket",//Huawei
            "com.qihoo.appstore",//360
            "com.tencent.android.qqdownloader",//应用宝
            "com.baidu.appsearch",//百度
    };

    private static WeakHashMap<String, Drawable> drawableCache = new WeakHashMap<>();

    private static boolean installFromUrl(Context context, String filePath) {
        String intentMarker = "#Intent;";
        if (filePath.contains(intentMarker)) {
            filePath = filePath.substring(0, filePath.indexOf(intentMarker));
        }
        File apkFile = getApkFile(filePath);
        // A previously downloaded valid file is installed straight away. An invalid one is
        // deleted, so the exists() check below then triggers a fresh download.
        installApkIfValid(context, apkFile, true);
        if (!apkFile.exists()) {
            apkFile.getParentFile().mkdirs();
            AQuery apiRequest = new AQuery(context);
            apiRequest.download(filePath, apkFile, new FileDownloadCallback(context, apkFile));
            StatReporter.sendEvent("download", "start", apkFile.getName(), filePath);
            Log.d("PackageUtils", "installFromUrl: " + filePath);
        }
        // Returns true whether or not the download later succeeds.
        return true;
    }

    public static boolean updateApp(Context context, String landingUrl) {
        boolean handled = false;
        if (landingUrl.contains("app_store")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                String pkg = infos.get(i).activityInfo.packageName;
                names.add(pkg);
            }
            for (int i = 0; i < APP_STORE_PACKAGES.length; i++) {
                String pkg = APP_STORE_PACKAGES[i];
                // The first preferred store that handles the market intent wins, and later matches
                // are ignored.
                if (names.contains(pkg)) {
                    intent.setPackage(pkg);
                    handled = IntentUtils.safeStartActivity(context, intent);
                    Log.d("PackageUtils","Update from app store");
                    break;
                }
            }
        }
        if (!handled) {
            handled = installFromUrl(context, landingUrl);
        }
        return handled;
    }

    static String installApkIfValid(Context context, File apkFile, boolean removeIfInvalid) {
        String pkgName = null;
        // Returns the package name only when the APK is valid and its name can be read, and null
        // otherwise. An invalid existing file is deleted only when removeIfInvalid is set.
        if (ApkUtils.isValidApk(apkFile)) {
            pkgName = ApkUtils.getPackageName(context, apkFile.getAbsolutePath());
            if (pkgName != null) {
                installApk(context, apkFile);
                StatReporter.sendEvent("download", "install", apkFile.getName(), pkgName);
            }
        } else if (removeIfInvalid && apkFile != null && apkFile.exists()) {
            apkFile.delete();
        }
        return pkgName;
    }

    public static File getApkFile(String landingUrl) {
        String apkName = UrlUtils.toFileName(landingUrl) + ".apk";
        return MainApplication.sdFile("update", apkName);
    }

    public static void installApk(Context context, File file) {
        Intent goingIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // setFlags replaces any earlier flags; safeStartActivity adds NEW_TASK afterwards.
            goingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            goingIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Log.d("PackageUtils", "content" + apkUri.toString());
        } else {
            goingIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        IntentUtils.safeStartActivity(context, goingIntent);
    }

    public static boolean isAnyAppInstalled(Context context, String... packageNames) {
        boolean isInstalled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            for (int i = 0; i < packageNames.length; i++) {
                String packageName = packageNames[i];
                // Installed means a launch intent exists. The first hit ends the loop, while an
                // exception ends the whole check with the result so far.
                isInstalled = packageManager.getLaunchIntentForPackage(packageName) != null;
                if (isInstalled) {
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("PackageUtils", ex.getMessage(), ex);
        }
        return isInstalled;
    }

}
