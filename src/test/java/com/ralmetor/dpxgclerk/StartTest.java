package com.ralmetor.dpxgclerk;

import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensLoginAfterTwoSecondsWithoutSession() {
        SplashActivity splash = start(SplashActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainWithStoredSession() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        SplashActivity splash = start(SplashActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(splash, MainActivity.class);
    }
}
