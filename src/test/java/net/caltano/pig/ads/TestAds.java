/*
 * Helpers the ad tests share. reset clears the ad, spot and sound singletons from an earlier
 * application and turns the music off, and restore undoes the music setting after a test.
 * loadSettings fetches the ad settings through a feed-spot load. card reloads a FeedAdHolder until
 * it shows the kind of ad a test needs. box gives a bare FrameLayout to load a card into.
 */
package net.caltano.pig.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.caltano.ads.conf.AdSpot;
import net.caltano.ads.conf.AdsConfig;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.pig.reward.FeedAdHolder;

/**
 * The ad tests' part of the host: fresh ad settings and spots for each test's application, and the
 * ad settings as the program gets them, from the server stand-in's answer to an ad load.
 */
public final class TestAds {
    private TestAds() {
    }

    /**
     * Drops the ad settings and spots, and the home screen's sounds, that an earlier test's
     * application left in static fields, and turns the music off: Robolectric's MediaPlayer can
     * keep a looping track busy on the main looper for good.
     */
    public static void reset(Context context) {
        // Clearing the static fields makes the next getInstance build objects bound to the current
        // test's application.
        TestHost.setStatic(AdsConfig.class, "instance", null);
        AdSpot.clearAll();
        TestHost.setStatic(SoundManager.class, "instance", null);
        // The choice is stored in UserContext; restore removes the "bgm" key so that the default
        // applies again.
        UserContext.getInstance(context).setBgmEnabled(false);
    }

    /** Gives the music setting back to its default for the tests that follow. */
    public static void restore(Context context) {
        UserContext.getInstance(context).remove("bgm");
    }

    /**
     * Loads the user screen's feed spot and waits for the stand-in's answer: its cookies are the ad
     * settings AdsConfig reads.
     */
    public static AdSpot loadSettings(Context context) {
        // The "feed" spot of the "user" page. pollAd(true) asks the server for an ad, and its
        // answer brings the settings.
        AdSpot feed = AdSpot.getInstance(context, "feed", "user");
        feed.pollAd(true);
        AdsConfig config = AdsConfig.getInstance(context);
        // A non-null "splash" value is taken as the sign that the answer's settings have been
        // stored.
        TestHost.idleUntil(() -> config.getValue("splash") != null);
        return feed;
    }

    /**
     * Loads the holder's card, taking its spot's next ad until the card shows the stand-in's ad of
     * a kind, which it serves in turn by serial: 1 a link ad, 2 an app ad, 0 a gdt-click ad.
     */
    public static ViewGroup card(FeedAdHolder holder, ViewGroup box, int kind) {
        // Called once; after that only reset runs between tries.
        holder.load();
        while (true) {
            TestHost.idleUntil(() -> box.getChildCount() > 0);
            String title = ((TextView) box.findViewById(R.id.title)).getText().toString();
            // The serial is the number after the title's last space, and serial % 3 gives the
            // kind. For example "… 7" gives 1, a link ad; "… 8" gives 2, an app ad; "… 9" gives 0.
            if (Integer.parseInt(title.substring(title.lastIndexOf(' ') + 1)) % 3 == kind) {
                return box;
            }
            // The loop has no try limit; each pass fails only through idleUntil's ten seconds if
            // no card appears.
            holder.reset();
        }
    }

    /** A box for an ad card to load into: as wide as its parent, as tall as the card. */
    public static FrameLayout box(Context context) {
        // The box is never attached to a parent; the params only tell the card how to measure.
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }
}
