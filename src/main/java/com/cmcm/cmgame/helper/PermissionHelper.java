/*
 * Checks and requests the phone-state and external-storage runtime permissions. The two
 * has-methods turn the lists from the matching getMissing methods into a boolean, using the app
 * context from GlobalState. requestPermissions asks the activity for both permissions when its
 * check fails. Both check pairs test the same two permissions.
 */
package com.cmcm.cmgame.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static boolean hasRequiredPermissions() {
        List<String> missingPermissions = getMissingPermissions(GlobalState.getAppContext());
        // A null list, meaning no context or a device below API 23, counts as all granted.
        return missingPermissions == null || missingPermissions.size() == 0;
    }

    public static boolean hasRequiredPermissionsLaunch() {
        List<String> missingPermissions = getMissingPermissionsLaunch(GlobalState.getAppContext());
        return missingPermissions == null || missingPermissions.size() == 0;
    }

    /**
     * TargetApi(23) allows calling checkSelfPermission, and the version check below keeps it from
     * running on older releases, where permissions are granted at install.
     */
    @TargetApi(23)
    public static List<String> getMissingPermissions(Context context) {
        if (context == null) return null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        // Order is phone state, then storage; an empty list means both are granted.
        List<String> missingPermissions = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return missingPermissions;

    }

    @TargetApi(23)
    public static List<String> getMissingPermissionsLaunch(Context context) {
        if (context == null) return null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        List<String> missingPermissions = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return missingPermissions;

    }

    /**
     * Type 2 uses hasRequiredPermissions and any other value uses the launch variant. Nothing is
     * requested when all are granted or below API 23. Otherwise both permissions are requested
     * together, and the result reaches the activity's permission-result callback with requestCode.
     */
    public static void requestPermissions(Activity activity, int type, int requestCode) {
        if (2 == type) {
            if (!hasRequiredPermissions()) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            if (!hasRequiredPermissionsLaunch()) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }

    }

}
