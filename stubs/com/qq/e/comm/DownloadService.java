// Stand-in for an ad SDK's download service: a plain Service that downloads nothing. Not the real SDK.
package com.qq.e.comm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
