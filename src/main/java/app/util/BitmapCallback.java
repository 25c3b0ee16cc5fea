/*
 * Receives the result of an image download, decodes the saved file scaled toward targetSize and
 * passes the bitmap to the listener. When the file is null or absent, the listener is never
 * called.
 */
package app.util;

import android.graphics.Bitmap;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

final class BitmapCallback extends AjaxCallback<File> {
    final ImageUtils.ImageCallback listener;
    final int targetSize;

    BitmapCallback(int targetSize, ImageUtils.ImageCallback listener) {
        this.targetSize = targetSize;
        this.listener = listener;
    }

    @Override
    public void callback(String url, File file, AjaxStatus err) {
        if (file != null && file.exists()) {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(file.getAbsolutePath(), targetSize);
            listener.onLoaded(bitmap);
            System.gc();
        }
    }
}
