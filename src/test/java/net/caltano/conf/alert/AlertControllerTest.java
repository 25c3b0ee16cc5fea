/*
 * Checks the alert dialog built from a DialogInfo. It checks which texts and buttons show, which
 * intent each button or a cancel starts, and whether the screen in front is resumed afterwards. A
 * host activity with a container shows a Screen fragment that counts its resumes. Started
 * activities are read back from the Robolectric application shadow.
 */
package net.caltano.conf.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertControllerTest {
    /**
     * These are intent URIs. OPENS names an app component, while the others carry only an action,
     * which followed() reports by its action name.
     */
    private static final String OPENS = "intent:#Intent;component=net.caltano.pig/.MainActivity;end";
    private static final String NOWHERE = "intent:#Intent;action=net.caltano.none;end";
    private static final String ON_OK = "intent:#Intent;action=net.caltano.ok;end";
    private static final String ON_CANCEL = "intent:#Intent;action=net.caltano.cancel;end";

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // Gives the fragment a container with the id the fragment helper presumably expects.
            container.setId(R.id.container);
            setContentView(container);
        }
    }

    /** The screen in front; counts the times it is resumed. */
    public static class Screen extends BaseFragment {
        /**
         * Number of onResume calls. setUp sets it to 0 after the first show, so only resumes
         * caused by a dialog are counted.
         */
        int resumed;

        @Override
        protected int getLayoutResId() {
            return R.layout.dialog_app;
        }

        @Override
        public void onResume() {
            super.onResume();
            resumed++;
        }
    }

    private Host host;
    private Screen screen;
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestHost.setUp();
        host = Robolectric.buildActivity(Host.class).setup().get();
        screen = new Screen();
        BaseActivity.showFragmentInstant(screen);
        // Runs the posted fragment transaction so the screen is resumed before the count is reset.
        shadowOf(Looper.getMainLooper()).idle();
        screen.resumed = 0;
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops activities started during setup, so followed() only sees intents started by dialog
        // buttons.
        app.clearNextStartedActivities();
    }

    private Dialog show(DialogInfo info) {
        Dialog dialog = new AlertController(info).buildDialog(host);
        dialog.show();
        // Confirms this is the dialog Robolectric recorded as the last one shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        return dialog;
    }

    private String followed() {
        // Gives null when nothing more was started, the short class name for an explicit
        // component, or the action otherwise.
        Intent intent = app.getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsFollowTheirLinksAndResumeTheScreen() {
        DialogInfo info = new DialogInfo("标题", ON_OK, "去看看", "算了", true);
        // The message is HTML, and only its text is expected in the view: the bold tags do not
        // appear.
        info.setMessage("<b>领取</b>奖励");
        info.setNegIntent(ON_CANCEL);
        info.addLink(NOWHERE);
        info.addLink(OPENS);
        Dialog dialog = show(info);
        assertEquals("标题", text(dialog, R.id.title));
        assertEquals("领取奖励", text(dialog, R.id.message));
        assertEquals("去看看", text(dialog, R.id.yes));
        assertEquals("算了", text(dialog, R.id.no));
        // positive: the first link that opens, else the positive intent; resumes when refresh is on
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        // The NOWHERE link is passed over and OPENS is the one followed, so a link counts only
        // when it opens something.
        assertEquals(".MainActivity", followed());
        assertEquals(1, screen.resumed);

        // With refresh off and no links, the positive intent is started and the screen is not
        // resumed, so the count stays at 1.
        dialog = show(new DialogInfo("标题", ON_OK, "去看看", "算了", false));
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("net.caltano.ok", followed());
        assertEquals(1, screen.resumed);

        // negative and cancel: the negative intent, and the screen resumes
        dialog = show(info);
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("net.caltano.cancel", followed());
        // The negative button starts just one activity.
        assertNull(followed());
        assertEquals(2, screen.resumed);

        dialog = show(info);
        dialog.cancel();
        // The cancel path only acts after the main looper runs, unlike the button clicks above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net.caltano.cancel", followed());
        assertEquals(3, screen.resumed);
    }

    @Test
    public void aPlainDialogShowsOnlyWhatItHas() {
        // An empty info has no title, no negative label and no positive label.
        DialogInfo info = new DialogInfo();
        info.setMessage("只有消息");
        info.setCancelable(false);
        Dialog dialog = show(info);
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.split).getVisibility());
        assertEquals("只有消息", text(dialog, R.id.message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yes).getVisibility());
        // the positive button without a label only closes
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        // Nothing is started and the screen is not resumed.
        assertNull(followed());
        assertEquals(0, screen.resumed);
    }
}
