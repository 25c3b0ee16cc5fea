/*
 * Takes the server's auth-info text from the request and starts a background thread running
 * AlipayAuthTask, which signs in with Alipay and hands the resulting code to the manager's
 * listener on the UI thread.
 */
package net.caltano.openid;

import android.app.Activity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class AlipayLoginCallback extends AjaxCallback<String> {
    final AlipayLoginManager manager;
    final Activity activity;

    AlipayLoginCallback(AlipayLoginManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void callback(String url, String body, AjaxStatus status) {
        String info = body.trim();
        Runnable authRunnable = new AlipayAuthTask(this, info);
        // 启动授权线程
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}
