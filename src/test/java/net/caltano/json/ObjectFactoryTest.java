/*
 * Checks that ObjectFactory.populateFromJson copies a JSON literal onto a bean through its
 * setters, using three targets: a dialog bean, a reward bean with a nested task object, and a
 * settings page whose "items" array becomes indexed rows. Each target is filled once and then read
 * back through its getters. An extra "unknown" key is present, and the test still expects every
 * other field to land.
 */
package net.caltano.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.pig.TestHost;
import net.caltano.pig.settings.SettingsPageInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectFactoryTest {
    /**
     * JUnit makes a new test instance for each test method, so this factory is shared only by the
     * three fills inside one test.
     */
    private final ObjectFactory factory = new ObjectFactory();

    @Before
    public void setUp() {
        // Runs before each test so that resolveLink below has the application state TestHost
        // prepares.
        TestHost.setUp();
    }

    @Test
    public void fillsSettersFromValuesArraysAndNestedObjects() throws Exception {
        DialogInfo dialog = new DialogInfo();
        // The keys are not the getter names ("msg" feeds getMessage, "ok" feeds getPosLabel,
        // "video" feeds isSupportVideo), so the mapping is the bean's own key-to-setter choice,
        // not a name match.
        factory.populateFromJson(new JSONObject("{\"title\":\"T\",\"msg\":\"M\",\"ok\":\"OK\",\"refresh\":false,"
                + "\"cancelable\":\"false\",\"video\":true,\"score\":12.5,\"times\":\"many\",\"unknown\":1,"
                + "\"onOk\":\"qjpig://action?target=about\",\"links\":[\"intent:#Intent;action=net.caltano.none;end\","
                + "\"intent:#Intent;component=net.caltano.pig/.MainActivity;end\"]}"), dialog);
        assertEquals("T", dialog.getTitle());
        assertEquals("M", dialog.getMessage());
        assertEquals("OK", dialog.getPosLabel());
        assertFalse(dialog.isRefresh());
        // "cancelable" arrives as the quoted string "false" and still reads back false, so a
        // string boolean is converted rather than skipped.
        assertFalse(dialog.isCancelable());
        assertTrue(dialog.isSupportVideo());
        // A delta of 0 demands the exact double 12.5, which the literal states exactly.
        assertEquals(12.5, dialog.getScore(), 0);
        // a value of the wrong type is skipped, the others still land
        assertEquals(0, dialog.getBonusTimes(), 0);
        // each element of an array goes through the setter in turn
        assertEquals("intent:#Intent;component=net.caltano.pig/.MainActivity;end",
                dialog.resolveLink(RuntimeEnvironment.getApplication()));

        RewardInfo reward = new RewardInfo();
        // "points" is the string "0.3" and reads back as 0.3f, so numeric strings are converted
        // too; the nested "task" object becomes its own object, reached through getTask.
        factory.populateFromJson(new JSONObject("{\"type\":\"points\",\"points\":\"0.3\",\"reward\":2,"
                + "\"anim\":false,\"task\":{\"key\":\"sign\",\"type\":\"video\",\"points\":0.05}}"), reward);
        assertEquals("points", reward.getType());
        assertEquals(0.3f, reward.getPoints(), 0);
        assertEquals(2, reward.getDoubleReward());
        assertFalse(reward.isShowAnim());
        assertEquals("sign", reward.getTask().getKey());
        assertEquals("video", reward.getTask().getType());
        assertEquals(0.05f, reward.getTask().getPoints(), 0);

        SettingsPageInfo page = new SettingsPageInfo();
        // Item "b" has no "type" and item "a" has type 2; order is kept, so index 0 is "a" and
        // index 1 is "b".
        factory.populateFromJson(new JSONObject("{\"id\":\"about\",\"items\":[{\"id\":\"a\",\"type\":2,\"title\":\"A\"},"
                + "{\"id\":\"b\",\"title\":\"B\",\"link\":\"qjpig://action?target=privacy\"}]}"), page);
        assertEquals("about", page.getId());
        assertEquals(2, page.getItemCount());
        assertEquals("A", page.getItem(0).getTitle());
        assertEquals(2, page.getItem(0).getType());
        assertEquals("b", page.getItem(1).getId());
        assertEquals("qjpig://action?target=privacy", page.getItem(1).getLink());
    }
}
