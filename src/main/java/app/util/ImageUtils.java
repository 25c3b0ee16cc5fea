/*
 * Loads images for display. A copy from the AQuery cache is returned at once; otherwise a file
 * under the "share" area is reused or downloaded, and decodeSampledBitmap shrinks it toward a
 * target width. Results reach the caller only through ImageCallback, either synchronously or after
 * the download finishes.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import net.caltano.base.MainApplication;

import java.io.File;

public class ImageUtils {

    public static Bitmap decodeSampledBitmap(String filePath, int targetWidth) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (targetWidth > 0) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // Integer ratio of real width to target width; for example, 1000 px wide with
                    // a target of 300 gives 3. A ratio of 0, for images narrower than the target,
                    // means no subsampling.
                    options.inSampleSize = options.outWidth / targetWidth;
                    options.inJustDecodeBounds = false;
                }
                return BitmapFactory.decodeFile(filePath, options);
            } catch (Exception ex) {
                Log.d("ImageUtils", ex.getMessage(), ex);
            }
        }
        return null;
    }

    public static void loadImage(Context context, String url, int targetSize, ImageCallback listener) {
        AQuery apiRequest = new AQuery(context);
        Bitmap bmp = apiRequest.getCachedImage(url, targetSize);
        if (bmp != null && !TextUtils.isEmpty(url)) {
            listener.onLoaded(bmp);
        } else {
            File temp = MainApplication.sdFile("share", url.substring(url.lastIndexOf("/"), url.length()));
            if (!temp.exists()) {
                apiRequest.download(url, temp, new BitmapCallback(targetSize, listener));
            } else {
                bmp = decodeSampledBitmap(temp.getAbsolutePath(), targetSize);
                listener.onLoaded(bmp);
                System.gc();
            }
        }
    }

    public static interface ImageCallback {
        void onLoaded(Bitmap bitmap);
    }
}
