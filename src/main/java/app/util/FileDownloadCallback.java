/*
 * Completes an APK download. On success the file is installed if it is a valid APK and a finish
 * event is reported; on failure an error event is reported.
 */
package app.util;

import android.content.Context;

import app.stat.StatReporter;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

final class FileDownloadCallback extends AjaxCallback<File> {
    final Context context;
    final File file;

    FileDownloadCallback(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void callback(String url, File file, AjaxStatus err) {
        if (file != null) {
            String pkg = PackageUtils.installApkIfValid(context, file, true);
            StatReporter.sendEvent("download", "finish", file.getName(), pkg);
        } else {
            // The file parameter is null on this branch, so the name comes from the file stored at
            // construction.
            StatReporter.trackEventDetail("download","error",this.file.getName());
        }
    }
}
