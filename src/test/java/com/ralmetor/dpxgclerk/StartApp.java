/*
 * Walks the app through its startup and prints each screen's visible texts instead of asserting
 * anything. It builds the splash activity and advances the main looper so the splash's delayed
 * start can run. `open()` then builds whichever activity the previous screen last started and
 * prints it, with `print()` and `collect()` walking the decor view tree. When the `login` system
 * property contains a colon, its two parts fill the account and password fields before the login
 * button is clicked. The run then prints either the latest toast or the next screen.
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmetor.dpxgclerk.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (the README's start command): the launcher activity, then the
 * screen it opens after the splash, printed with its visible texts. With -Dlogin=phone:password it
 * then logs in on that screen and prints the screen it reaches. The host's part only; no checks.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        // Two seconds of looper time covers the splash delay, which StartTest expects to end at
        // 2000 ms. Without it, `getNextStartedActivity()` in `open()` returns null and `classOf()`
        // fails on the null intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = open(screen);
        String login = System.getProperty("login", "");
        // The phone is the part before the first colon and the password the part after it. With
        // "13800000000:pw" both fields are filled, but a password that contains a colon of its own
        // is cut at that colon.
        if (login.contains(":")) {
            ((EditText) screen.findViewById(R.id.ed_user_account)).setText(login.split(":")[0]);
            ((EditText) screen.findViewById(R.id.ed_user_password)).setText(login.split(":")[1]);
            screen.findViewById(R.id.btn_login).performClick();
            final Activity loginScreen = screen;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Either the login screen finishing or any toast ends the wait, so a login
                    // that neither moves on nor shows a toast keeps the wait running.
                    return loginScreen.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
                }
            });
            // A toast takes precedence over a finished screen: whenever a toast exists, it is
            // printed and no further screen is opened.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                screen = open(screen);
            }
        }
    }

    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(next);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle()
                + "\"\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not `VISIBLE` is skipped together with its whole subtree, so children of
        // a gone layout are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print their
            // placeholder; a view with neither text nor hint adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
