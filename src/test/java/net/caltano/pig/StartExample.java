/*
 * Runs the program's start once and records each screen instead of asserting on it. Native
 * graphics mode and a 360x640 dp xhdpi screen give real pixels at a known size. start() idles the
 * main looper step by step, accepts the privacy dialog if one shows, and captures the splash and
 * then the home screen. show() draws a view into a bitmap, writes it as a numbered PNG and prints
 * the visible texts that collect() gathers depth-first.
 */
package net.caltano.pig;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.alert.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as its host would: the server stand-in, MainActivity, the splash run out.
 * Each screen it passes goes to target/screens/ as a PNG, and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    /**
     * Counts the screens captured so far; it numbers the PNG files in capture order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 200 ms lets the privacy dialog come up before it is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppDialog privacy = (AppDialog) ShadowDialog.getLatestDialog();
        // The dialog may be absent or already closed; then its screenshot and click are skipped.
        if (privacy != null && privacy.isShowing()) {
            show("privacy", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.yes).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        show("splash", activity.getWindow().getDecorView());
        // Two seconds run the splash out, so the last capture is the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("home", activity.getWindow().getDecorView());
    }

    private void show(String name, View view) throws Exception {
        // A view not laid out yet has width and height 0; the fallback 720x1280 matches 360x640 dp
        // at xhdpi's factor of 2.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With the dialog shown, the files come out as 1-privacy.png, 2-splash.png and 3-home.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        System.out.println("[" + name + "] " + String.join(" | ", texts));
    }

    private void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so texts not on screen stay
        // out of the print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints as one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
