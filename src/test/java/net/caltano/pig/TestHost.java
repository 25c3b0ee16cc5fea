/*
 * Gives every Robolectric test one shared host: a StubServer started on a free loopback port,
 * whose address goes into the pig.server system property, and one fixed length for every sound
 * that MediaPlayer opens. Tests call setUp first. After that they use server() to read request and
 * track counts, idleUntil to pump the main looper until an answer from another thread has arrived,
 * and setStatic to clear singletons that an earlier test's application left behind.
 */
package net.caltano.pig;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StubServer;

/**
 * The host's part for tests and the start example: the server stand-in on a free loopback port
 * with the "pig.server" setting pointed at it, and media info for the raw sounds that
 * Robolectric's MediaPlayer asks for.
 */
public final class TestHost {
    /**
     * Null until the first setUp in this class loader and never stopped afterwards, so later tests
     * in the same sandbox share it and its counters keep growing. That is why tests read a count
     * before they act and compare against it.
     */
    private static StubServer server;

    private TestHost() {
    }

    /**
     * Call first in each test, before the program reads the setting. Each Robolectric sandbox
     * loads the program anew, so each gets a server of its own.
     */
    public static synchronized void setUp() {
        if (server == null) {
            // Port 0 lets the system pick any free port, and getPort then reports the one actually
            // bound, so the property always names a live address.
            server = StubServer.start(0);
            System.setProperty("pig.server", "http://127.0.0.1:" + server.getPort());
        }
        // the stand-in's own setting; a test that plays a video switches it on
        server.setSwitch("video", "0");
        // Robolectric's looping MediaPlayer doubles its pending events at each loop: hour-long
        // sounds keep long idles from looping the background music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    public static StubServer server() {
        return server;
    }

    /**
     * Runs the main looper until the condition holds (answers from the server arrive on it), or
     * fails after ten seconds. The clock moves on a frame a step: with the choreographer paused, a
     * pending frame holds the answers back until it is drawn.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline uses wall-clock time, because idleFor moves only the looper's own clock and
        // could never run out a ten-second limit on its own.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The real sleep gives the server's threads time to deliver their answers before
                // the next looper step runs them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each pass moves the looper clock by 16 ms. Ten seconds of real time with 20 ms
            // sleeps is at most about 500 passes, which is roughly 8 s of looper time.
            looper.idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** Sets a static field, private ones too. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver works only because the field is static. A missing field or a
            // refused write becomes an AssertionError, so the test fails at this call rather than
            // later.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
