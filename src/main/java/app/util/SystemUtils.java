/*
 * Device queries for physical display size, screen size in dp, available memory and data partition
 * size, plus hiding the soft keyboard.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 17 and later, getRealMetrics counts the whole panel including system bars; older
        // devices fall back to the app's metrics.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            return dm;
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int[] getScreenSizeDp(Context context) {
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        int[] wh = new int[2];
        int width;
        int height;
        // Always returns {short side, long side} in dp, whatever the orientation. For example,
        // 1920x1080 px at density 3 gives {360, 640}.
        if (metrics.heightPixels > metrics.widthPixels) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            // The cast truncates fractional dp.
            wh[0] = (int) (width / metrics.density);
            wh[1] = (int) (height / metrics.density);
        } else {
            width = metrics.heightPixels;
            height = metrics.widthPixels;
            wh[0] = (int) (width / metrics.density);
            wh[1] = (int) (height / metrics.density);
        }
        return wh;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // availMem is the number of bytes currently available to apps, as the system reports it.
        am.getMemoryInfo(memoryInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return memoryInfo.availMem;
        }
        return memoryInfo.availMem;
    }

    public static void hideSoftInput(View view) {
        Log.d("SystemUIUtils", "hideSoftInput");
        // Without a window token the view is not attached, so there is no window to hide the
        // keyboard from.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager methodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (methodManager.isActive()) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            methodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static long getDataStorageSize() {
        String rootPath = Environment.getDataDirectory().getPath();
        Log.d("SystemUIUtils", "root path is " + rootPath);
        StatFs statFs = new StatFs(rootPath);
        long blockSize = statFs.getBlockSize();
        // Returns the total capacity of the data partition, not the free space. The long block
        // size keeps the product from overflowing int.
        return statFs.getBlockCount() * blockSize;
    }
}
