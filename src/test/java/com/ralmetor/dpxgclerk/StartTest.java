/*
 * Tests what startup does with the stored session: a splash with no session, and a session stored
 * before a simulated restart. `restart()` reruns the application's `onCreate()` so the
 * `AccountManager` is read back from storage. `account()` exposes the "account" preferences file,
 * letting a test alter the stored user between login and restart. The restart test runs in this
 * order: log in, tamper with storage and the chat state, restart, start the splash, then open the
 * main screen it starts.
 */
package com.ralmetor.dpxgclerk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.activity.SplashActivity;
import com.ralmetor.dpxgclerk.fragment.FollowFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /**
     * Starts the application again: the session is then only what was stored.
     */
    static AccountManager restart() {
        ClerkApplication.getInstance().onCreate();
        return ClerkApplication.getInstance().getAccountManager();
    }

    static SharedPreferences account() {
        return ClerkApplication.getInstance().getSharedPreferences("account", 0);
    }

    @Test
    public void splashOpensLoginAfterTwoSecondsWithoutSession() {
        SplashActivity splash = start(SplashActivity.class, null);
        // The 1900 ms and 100 ms steps bracket the two-second splash delay. Nothing may be started
        // just before it, and the login screen must be started exactly at it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // Back during the splash leaves the app: no screen opens afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void storedSessionSurvivesRestartAndOpensMainWithFreshUserAndChat() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        // Before the restart: an outdated stored user, and a chat session that is gone.
        JSONObject user = JSON.parseObject(account().getString("user", null));
        user.put("nickname", "旧名");
        account().edit().putString("user", user.toJSONString()).commit();
        EMChatManager.getInstance().logout();
        EMChatManager.getInstance().receiveMessage("someone", "hi", false);

        final AccountManager accountManager = restart();
        assertTrue(accountManager.isLogin());
        assertEquals("旧名", accountManager.getUser().getNickname());
        SplashActivity splash = start(SplashActivity.class, null);
        // Logging in to the chat as the clerk starts a new chat session.
        assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
        // Reaching the fresh nickname shows that the splash refetched the user after the restart
        // rather than keeping the stored copy.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小王".equals(accountManager.getUser().getNickname());
            }
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = started(splash, MainActivity.class);

        MainActivity main = start(MainActivity.class, intent);
        // `tabs` and `names` are parallel arrays: index i of one belongs with index i of the
        // other, so reordering one without the other breaks the loop's pairing.
        int[] tabs = {R.id.tv_follow, R.id.tv_message, R.id.tv_announce, R.id.tv_me};
        String[] names = {"活动", "消息", "精选", "我"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(names[i], ((TextView) main.findViewById(tabs[i])).getText().toString());
        }
        assertEquals("活动", main.getSupportActionBar().getTitle().toString());
        // Exactly the `FollowFragment` must be visible and every other attached fragment hidden,
        // matching the 活动 title of the first tab.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment instanceof FollowFragment, fragment.isVisible());
        }
    }
}
