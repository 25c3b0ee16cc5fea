/*
 * Checks downloaded APK files. One method asks the package manager which package an archive holds.
 * The other only checks that the file opens as a zip with a manifest entry, the cheaper test,
 * which the install flow runs first.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Reads downloaded APK files.
 */
public class ApkUtils {

    /**
     * The package an APK file holds, or null when the system cannot read it.
     */
    public static String getPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * An APK is a zip file with a manifest in it.
     */
    public static boolean isValidApk(File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return false;
        }
        // try-with-resources closes the zip whether or not the entry is found. Any failure to open
        // it, such as a file that is not a zip, gives false.
        try (ZipFile zip = new ZipFile(apkFile)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
