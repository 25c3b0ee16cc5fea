/*
 * View and window helpers: string resources looked up by name, layout-param sizes, full-screen
 * windows, inflation, density-specific drawables, and dp conversion using a density cached once
 * per process.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewUtils {
    /**
     * Display density stored by initDensity; it stays zero until then.
     */
    private static float density;

    public static void setTextByName(TextView textView, String textName) {
        if (textView != null && textName != null) {
            String name = textName;
            String attr = "s_";
            // Names lacking the "s_" prefix get it, so "app_name" looks up s_app_name. If no such
            // string exists, the raw text is shown instead.
            if (!textName.startsWith("s_")) {
                attr += textName;
                name = attr;
            }
            int textId = getStringResId(textView.getContext(), name);
            if (textId != 0) {
                textView.setText(textId);
            } else {
                textView.setText(textName);
            }
        } else if (textView != null) {
            // A null name clears the text.
            textView.setText(null);
        }
    }

    public static int getViewWidth(View view) {
        // Returns the declared layout width, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // rather than a measured size. The view must already have layout params.
        return view != null ? view.getLayoutParams().width : 0;
    }

    public static int getViewHeight(View view) {
        return view != null ? view.getLayoutParams().height : 0;
    }

    /**
     * @param attr variable type must follow Rules of Resource Naming: "s_". example: s_app_name
     */
    private static int getStringResId(Context context, String attr) {
        // getIdentifier returns 0 for an unknown name, the same value used here for a rejected
        // one.
        if (!TextUtils.isEmpty(attr) && attr.startsWith("s_")) {
            return context.getResources().getIdentifier(attr, "string", context.getPackageName());
        }
        return 0;
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // After LOLLIPOP not translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Then call window.setStatusBarColor
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout extends beneath the status bar while keeping insets stable, and the bar
            // is then drawn transparent over the content.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // LOLLIPOP includes KITKAT
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Keeps the soft keyboard hidden when the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static View inflateLayout(ViewGroup viewGroup, int layoutResource) {
        // Passing the parent gives layout params suited to its type, while false leaves attaching
        // the view to the caller.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutResource, viewGroup, false);
    }

    public static Drawable getDrawableForDensity(Resources res, int resId, float scale) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The requested dpi is the device dpi scaled; for example, scale 0.5 on a 480 dpi
            // screen asks for 240 dpi resources.
            float density = scale * res.getDisplayMetrics().densityDpi;
            drawable = res.getDrawableForDensity(resId, (int) density);
            Log.d("ViewUtils", "" + density);
        } else {
            drawable = res.getDrawable(resId);
        }
        return drawable;
    }

    public static void initDensity(Context context) {
        // The density is read only once, so later calls with other contexts do not change it.
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    public static int dpToPx(Context context, float dp) {
        initDensity(context);
        // Truncates toward zero: 10.5 dp at density 2.0 gives 21 px, and 3 dp at 1.5 gives 4.
        return (int) (dp * density);
    }

    public static Point scalePoint(int x, int y) {
        // Uses the cached density without initializing it, so before any initDensity or dpToPx
        // call both coordinates come out 0.
        return new Point((int) (x * density), (int) (y * density));
    }
}
