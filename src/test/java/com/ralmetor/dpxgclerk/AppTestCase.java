package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.contact.RequestUrl;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/server, which it starts on
 * the port of the "dpxg.server" setting unless one answers there already. The server's console
 * (where SMS codes are printed) goes to target/server.log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String CLERK_PHONE = "13800000001";
    protected static final String CLERK_PASSWORD = "123456";
    private static final File LOG = new File("target/server.log");
    private static final List<Activity> STARTED = new ArrayList<>();

    static {
        URI uri = URI.create(RequestUrl.BASE_URL);
        if (!answers(uri)) {
            try {
                final Process server = new ProcessBuilder(
                        new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "-Ddpxg.server.dir=" + System.getProperty("dpxg.server.dir"),
                        System.getProperty("dpxg.server.dir") + "/Server.java",
                        String.valueOf(uri.getPort()))
                        .redirectErrorStream(true).redirectOutput(LOG).start();
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        server.destroy();
                    }
                });
                long deadline = System.currentTimeMillis() + 60000;
                while (!answers(uri) && System.currentTimeMillis() < deadline) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    private static boolean answers(URI uri) {
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive on other threads.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Logs the clerk in through the AccountManager, as LoginActivity does.
     */
    protected static void login(String phone, String password) {
        final AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
        final boolean[] done = new boolean[1];
        final AccountManager.LoginListener userInfoListener = new AccountManager.LoginListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(AccountManager.ErrorReason error) {
                fail(error.toString());
            }
        };
        accountManager.login(phone, password, true, new AccountManager.LoginListener() {
            @Override
            public void onSuccess() {
                accountManager.queryUserInfo(true, userInfoListener);
            }

            @Override
            public void onFailure(AccountManager.ErrorReason error) {
                fail(error.toString());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        STARTED.add(started);
        return started;
    }

    /**
     * Stops the code-countdown timers of the screens a test started: their thread would otherwise
     * go on posting to the next test's main looper.
     */
    @After
    public void stopTimers() throws Exception {
        for (Activity activity : STARTED) {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(activity);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }
        STARTED.clear();
    }

    /**
     * Drops the Picasso that the screens share. Robolectric empties every looper's queue between
     * tests, Picasso's own included, so a load whose answer was still queued stays pending in it,
     * and a later test's load of the same picture would wait for it for ever.
     */
    @After
    public void dropPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    /**
     * The activity that a started the last, checked to be of the expected class.
     */
    protected static Intent started(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The last SMS code the server printed for the phone.
     */
    protected static String smsCode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.startsWith("SMS code for " + phone + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1).trim();
            }
        }
        assertTrue("no code for " + phone, code != null);
        return code;
    }
}
