/*
 * Returns true up to SDK 26; on SDK 27 and 28 only when targetSdkVersion is 26 or lower; and never
 * from SDK 29 on. For example, SDK 28 with target 28 gives false.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class VersionUtils {
    public static boolean canInstallApk(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean canInstall = sdkVersion <= 26;
        if (!canInstall && sdkVersion <= 28) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            canInstall = applicationInfo.targetSdkVersion <= 26;
        }
        return canInstall;
    }

}
