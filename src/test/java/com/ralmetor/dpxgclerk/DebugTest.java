/*
 * Robolectric tests of the debug screen. They check that six quick taps on the About row of the
 * user tab open it, and that turning debug mode on logs the clerk out, restarts at the splash
 * screen and survives a restart. They also check that the log toggle stores a preference and
 * switches Timber logging on or off. The helpers read a SettingView row's texts, probe Timber
 * through ShadowLog, and tap and then drain the main looper, so work posted by a click has run
 * before the assertions.
 */
package com.ralmetor.dpxgclerk;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralmetor.base.view.SettingView;
import com.ralmetor.dpxgclerk.activity.DebugActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import timber.log.Timber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugTest extends AppTestCase {

    /**
     * The text a SettingView row shows after its title: [0] subtitle, [1] indicator.
     */
    private static String[] row(android.app.Activity activity, int id) {
        // Relies on the row's children being title, subtitle and indicator at 0, 1 and 2; any
        // other order would make the cast fail or read the wrong text.
        SettingView row = (SettingView) activity.findViewById(id);
        return new String[]{((TextView) row.getChildAt(1)).getText().toString(),
                ((TextView) row.getChildAt(2)).getText().toString()};
    }

    /**
     * Whether Timber logs now.
     */
    private static boolean logs() {
        // Clears older entries so that only the probe written now can be found; a "probe" left
        // from an earlier call would give a false true.
        ShadowLog.reset();
        // Timber only reaches ShadowLog when a tree is planted, so finding this message shows that
        // logging is on.
        Timber.d("probe");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("probe")) {
                return true;
            }
        }
        return false;
    }

    private static void tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sixQuickTapsOnAboutOpenDebugScreen() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        MainActivity main = start(MainActivity.class, null);
        tap(main, R.id.user_button);
        assertEquals("1.0", row(main, R.id.about)[0]);
        for (int i = 0; i < 5; i++) {
            tap(main, R.id.about);
        }
        // Advancing the clock by a second separates the two bursts: after the first five taps the
        // count starts again, so the next five reach only five and open nothing, and the sixth tap
        // of that burst opens the debug screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 5; i++) {
            tap(main, R.id.about);
        }
        // Ten taps split by the pause have started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.about);
        started(main, DebugActivity.class);
    }

    @Test
    public void debugModeIsKeptLogsOutAndRestartsAtSplash() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        DebugActivity debug = start(DebugActivity.class, null);
        assertEquals("dev", row(debug, R.id.channel)[0]);
        assertEquals("关", row(debug, R.id.debug)[1]);
        // Before the toggle, debug mode is off and Timber writes nothing.
        assertFalse(logs());
        tap(debug, R.id.debug);
        assertTrue(logs());
        assertFalse(ClerkApplication.getInstance().getAccountManager().isLogin());
        Intent intent = started(debug, SplashActivity.class);
        // Masking with both flags checks that new-task and clear-task are set, whatever other
        // flags the intent carries.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, intent.getFlags() & clearTask);
        assertTrue(debug.isFinishing());

        // After StartTest.restart, debug mode and logging are still on, so the setting outlives
        // the restart.
        StartTest.restart();
        assertTrue(ClerkApplication.getInstance().isDebug());
        assertTrue(logs());
        debug = start(DebugActivity.class, null);
        assertEquals("开", row(debug, R.id.debug)[1]);
        // A second tap turns debug mode off again and stops Timber logging.
        tap(debug, R.id.debug);
        assertFalse(ClerkApplication.getInstance().isDebug());
        assertFalse(logs());
    }

    @Test
    public void debugLogToggleKeepsPreferenceAndReplantsTimber() {
        DebugActivity debug = start(DebugActivity.class, null);
        assertEquals("关", row(debug, R.id.toggle_log)[1]);
        // The first pass turns logging on and the second turns it off; each tap must flip the
        // stored preference, the indicator (开 on, 关 off) and Timber together.
        for (boolean on : new boolean[]{true, false}) {
            tap(debug, R.id.toggle_log);
            // The default passed is the opposite of the expected value, so a key that was never
            // written fails the check instead of matching through the default.
            assertEquals(on, PreferenceManager.getDefaultSharedPreferences(debug)
                    .getBoolean("KEY_SHOW_DEBUG_LOG", !on));
            assertEquals(on ? "开" : "关", row(debug, R.id.toggle_log)[1]);
            assertEquals(on, logs());
        }
    }
}
