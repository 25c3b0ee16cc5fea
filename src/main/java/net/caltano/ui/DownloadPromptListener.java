/*
 * Shows a confirmation dialog for each download a WebView starts. When the user agrees, only the
 * URL goes to PackageUtils.updateApp; the user agent, disposition, MIME type and length are not
 * used.
 */
package net.caltano.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.DownloadListener;

import app.util.PackageUtils;

import net.caltano.conf.alert.AppDialog;

/**
 * Asks before a web page's download starts; a yes downloads the file and installs it when it is
 * an app.
 */
public class DownloadPromptListener implements DownloadListener {
    private final Activity activity;

    public DownloadPromptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(activity);
        // The title, message and button texts are fixed Chinese strings.
        builder.setTitleText("下载");
        builder.setMessageText("是否下载该文件？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on the positive button; url is final so that this listener can use it.
                PackageUtils.updateApp(activity, url);
            }
        });
        builder.create().show();
    }
}
