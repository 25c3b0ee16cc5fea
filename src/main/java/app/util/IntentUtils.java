/*
 * Starts activities and external apps, turning launch failures into boolean results. Most paths
 * build an Intent and pass it through safeStartActivity, which launches from the application
 * context with NEW_TASK added. parseIntentUri turns intent URI strings into Intents.
 * getPackageNameFromIntent and openOrInstallApp then decide whether to launch an app, install a
 * cached APK from the "ads" area or open a market link.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import net.caltano.base.MainApplication;

import java.io.File;
import java.util.List;

public class IntentUtils {
    public static boolean startActivity(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Set to 1 only when the direct start from an Activity succeeded; otherwise the
        // application-context path is tried.
        int started = 0;
        if (context instanceof Activity) {
            try {
                context.startActivity(intent);
                started = 1;
            } catch (Exception ex) {
                Log.e("IntentUtils", ex.getMessage(), ex);
            }
        }
        if (started == 0) {
            // A non-Activity context cannot start an activity without NEW_TASK, which
            // safeStartActivity adds.
            if (!safeStartActivity(context, intent)) {
                return false;
            }
        }
        return true;
    }

    public static boolean openUrlWithPackage(Context context, String url, String pkg) {
        return openUriWithPackage(context, Uri.parse(url), pkg);
    }

    public static boolean safeStartActivity(Context context, Intent intent) {
        boolean started = true;
        if (intent != null) {
            try {
                // Installer intents carry content URIs, so the receiving app needs read permission
                // on them.
                if ("application/vnd.android.package-archive".equals(intent.getType())) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // Starting from the application context means the caller's context type never
                // matters. Returns false for a null intent or for any thrown exception.
                context.getApplicationContext().startActivity(intent);
                Log.d("IntentUtils", "startActivity:" + intent.toString());
            } catch (Exception ex) {
                started = false;
                Log.e("IntentUtils", ex.getMessage(), ex);
            }
        } else {
            started = false;
        }
        return started;
    }

    public static boolean isIntentSafe(Context context, Intent intent) {
        boolean safe = false;
        if (intent != null) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = null;
            if (packageManager != null) {
                // MATCH_ALL asks for every matching activity without the platform filtering the
                // results.
                activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            }
            boolean isIntentSafe = activities != null && !activities.isEmpty();
            if (isIntentSafe) {
                // Only the first match is judged: it must be exported, and it is rejected when
                // guarded by the one listed permission string.
                ResolveInfo resolveInfo = activities.get(0);
                safe = resolveInfo.activityInfo.exported;
                String permission = resolveInfo.activityInfo.permission;
                if (safe && !TextUtils.isEmpty(permission)) {
                    safe = !"oppo.permission.OPPO_COMPONENT_SAFE".equals(permission);
                }
            }
        }
        return safe;
    }

    public static boolean openUrl(Context context, String url) {
        return openUrlWithPackage(context, url, null);
    }

    public static boolean openUri(Context context, Uri data) {
        return openUriWithPackage(context, data, null);
    }

    public static boolean openUriWithPackage(Context context, Uri data, String pkg) {
        boolean isOpened = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Adding BROWSABLE means only activities that declare they can be opened from links
            // will match.
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(data);
            // With a package set, the system resolves only within that app, and the start fails if
            // that app has no matching activity.
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            isOpened = safeStartActivity(context, intent);
        } catch (Exception ex) {
            Log.d("IntentUtils", ex.getMessage(), ex);
        }
        return isOpened;
    }

    public static boolean launchPackage(Context context, String pkg) {
        Intent intent = null;
        if (!TextUtils.isEmpty(pkg)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            // no launch intent when the package is not installed
            if (intent != null) {
                // Other apps restart with a cleared task, while this app's own task is just
                // brought forward.
                if (!pkg.equals(context.getPackageName())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
            }
        }
        // A null intent here yields false, which covers both empty names and uninstalled packages.
        return safeStartActivity(context, intent);
    }

    public static boolean openIntentUri(Context context, String intentUri) {
        Intent intent = parseIntentUri(intentUri);
        // Only checks whether the parsed intent resolves to an exported activity; nothing is
        // started.
        return isIntentSafe(context, intent);
    }

    public static Intent parseIntentUri(String uri) {
        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(uri)) {
                intent = Intent.parseUri(uri, 0);
                // Extras whose string value begins with "$E_" are rewritten into nested Bundles:
                // the inner key runs from index 5 to the first "=", and the inner value follows
                // it. For example, value "$E_ABname=v" under key "x" becomes extra "x" holding a
                // Bundle with name = "v".
                if (uri.contains("=$E_")) {
                    Bundle bundle = intent.getExtras();
                    for (String key : bundle.keySet()) {
                        String value = bundle.getString(key);
                        if (value.startsWith("$E_")) {
                            Bundle extraBundle = new Bundle();
                            extraBundle.putString(value.substring(5, value.indexOf("=")), value.substring(value.indexOf("=") + 1));
                            intent.removeExtra(key);
                            intent.putExtra(key, extraBundle);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are logged. The result is null if parsing itself failed; otherwise it is
            // the intent as far as the rewrite got.
            Log.d("IntentUtils", ex.getMessage(), ex);
        }
        return intent;
    }

    public static boolean isAnyPackageInstalled(Context context, String... packages) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        // A package counts as installed when it has a launch intent. The loop stops at the first
        // such package, and an exception just moves on to the next one.
        for (int i = 0; i < packages.length; i++) {
            try {
                Intent intent = packageManager.getLaunchIntentForPackage(packages[i]);
                isInstalled = intent != null;
                if (isInstalled) {
                    break;
                }
            } catch (Exception ex) {
                Log.d("IntentUtils", ex.getMessage());
            }
        }
        return isInstalled;
    }

    public static void goHome(Context context) {
        // Starts the home-screen activity.
        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        safeStartActivity(context, backIntent);
    }

    public static String getPackageNameFromIntent(Context context, Intent intent) {
        Uri data = intent.getData();
        String pkgName = null;
        if (data != null) {
            String lastSegment = data.getLastPathSegment();
            // Path markers are tested in order, and each has its own way of deriving the package;
            // a market URI falls back to its id query parameter.
            if (data.getPath().contains("gdt_sdk_download_path1")) {
                if (lastSegment != null && lastSegment.endsWith(".apk")) {
                    // Uses the file name minus ".apk", so ".../com.x.y.apk" gives "com.x.y".
                    pkgName = lastSegment.substring(0, lastSegment.length() - 4);
                }
            } else if (data.getPath().contains("qjpig")) {
                File apkFile = MainApplication.sdFile("update", data.getLastPathSegment());
                Log.d("IntentUtils", "apkFile: " + apkFile.getAbsolutePath());
                // Reads the package name from the APK of that name in the "update" area.
                pkgName = ApkUtils.getPackageName(context, apkFile.getAbsolutePath());
            } else if (data.getPath().contains("tt_external_files_download")) {
                File apkFile = context.getExternalFilesDir("Download/" + lastSegment);
                Log.d("IntentUtils", "apkFile: " + apkFile.getAbsolutePath());
                pkgName = ApkUtils.getPackageName(context, apkFile.getAbsolutePath());
                if (!TextUtils.isEmpty(pkgName)) {
                    // The APK is copied into the "ads" area under its package name, which is where
                    // openOrInstallApp looks for it.
                    File cacheFile = MainApplication.sdFile("ads", pkgName + ".apk");
                    FileUtils.copyFile(apkFile, cacheFile);
                    Log.d("IntentUtils", "cacheFile: " + cacheFile.getAbsolutePath() + " exists:" + cacheFile.exists());
                }
            } else if ("market".equals(data.getScheme())) {
                pkgName = data.getQueryParameter("id");
            }
            Log.d("IntentUtils", "pkg: " + pkgName);
        }
        return pkgName;
    }

    public static void openOrInstallApp(Context context, String pkg, String intentUri) {
        Intent intent = parseIntentUri(intentUri);
        // Launches only when a package name can be derived. Otherwise it installs the cached
        // "<pkg>.apk" if present, or else opens the market page for pkg.
        if (intent != null && getPackageNameFromIntent(context, intent) != null) {
            safeStartActivity(context, intent);
        } else {
            File apkfile = MainApplication.sdFile("ads", pkg + ".apk");
            if (apkfile.exists()) {
                PackageUtils.installApk(context, apkfile);
            } else {
                openUrl(context, "market://details?id=" + pkg);
            }
        }
    }
}
