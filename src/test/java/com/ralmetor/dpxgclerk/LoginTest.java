/*
 * Tests of logging in and out and of session expiry. They cover the login screen's success and
 * failure paths, how AccountManager failures map to ErrorReason, quitting, an expired token at
 * restart, and how DpxgRequest and DpxgOldRequest handle an unauthorised answer. Failures are
 * produced by sending the okhttp client that BaseRequest shares through an HTTP proxy: either a
 * local HttpServer that gives one fixed body to every request, or a port where nothing listens.
 * Because that client is static, each case resets the proxy in a finally block, so no proxy
 * carries over into later cases or tests.
 */
package com.ralmetor.dpxgclerk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.account.AccountManager.ErrorReason;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.http.DpxgOldRequest;
import com.ralmetor.dpxgclerk.http.DpxgRequest;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {
    /**
     * Toast text that the expiry tests expect when a session is no longer accepted.
     */
    private static final String EXPIRED = "登录信息已过期，请重新登录。";
    /**
     * Mask of the flags that a fresh login screen must be started with, so that it replaces the
     * whole task.
     */
    private static final int CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Opens the login screen, types phone and password and taps 登录.
     */
    static LoginActivity logIn(String phone, String password) {
        // Started through AppTestCase.start, so the screen's timers are cancelled after the test.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_user_account)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_user_password)).setText(password);
        // The click does not drain the looper, so callers wait for the outcome themselves.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * A stand-in server, used as a proxy, that answers every request with the body.
     */
    static HttpServer answering(final String body) throws IOException {
        // Port 0 lets the system pick a free loopback port; callers read the chosen port from
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every path, so each proxied request gets the same body whatever
        // its URL.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The length sent is the UTF-8 byte count, not the character count; for a Chinese
                // body the two differ.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Sends the app's okhttp requests to the port (null: straight to the server again).
     */
    static void proxy(Integer port) throws Exception {
        // CLIENT is a private static field shared by all requests, so the proxy set here applies
        // to every request until it is set back to null.
        Field client = BaseRequest.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).setProxy(port == null ? null
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
    }

    @Test
    public void logInOpensMainScreenAndClosesLogin() {
        final LoginActivity login = logIn(CLERK_PHONE, CLERK_PASSWORD);
        // The progress dialog is already showing before any answer arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The login screen finishing itself marks the end of the whole login, including the
        // user-info query.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        started(login, MainActivity.class);
        assertFalse(progress.isShowing());
        AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
        assertTrue(accountManager.isLogin());
        // The nickname comes from the user info that the server returns for CLERK_PHONE.
        assertEquals("小王", accountManager.getUser().getNickname());
    }

    @Test
    public void failedLoginShowsItsReasonAndClosesTheDialog() throws Exception {
        // Neither the empty password of this first tap nor the empty phone of the second tap may
        // start a request or show a toast, so both are rejected before anything is sent.
        LoginActivity empty = logIn(CLERK_PHONE, "");
        ((EditText) empty.findViewById(R.id.ed_user_account)).setText("");
        ((EditText) empty.findViewById(R.id.ed_user_password)).setText(CLERK_PASSWORD);
        empty.findViewById(R.id.btn_login).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each case holds the phone, the password, the expected toast and an optional body for the
        // proxy. The proxy gives its body to every request, so in the last case the login gets a
        // token and the following user-info request gets the same body, which it cannot read as
        // user info.
        String[][] cases = {
                {CLERK_PHONE, "wrong-password", "登录失败，用户名或者密码错误"},
                {"13800000002", CLERK_PASSWORD, "用户审批中，请稍后重试"},
                // A token, then user info that can't be read.
                {CLERK_PHONE, CLERK_PASSWORD, "登陆失败", "{\"result\":true,\"value\":\"t0\"}"}};
        for (String[] c : cases) {
            // Cases without a fourth element go straight to the server; proxy(null) ensures that
            // no earlier proxy stays set.
            HttpServer fake = c.length > 3 ? answering(c[3]) : null;
            proxy(fake == null ? null : fake.getAddress().getPort());
            try {
                LoginActivity login = logIn(c[0], c[1]);
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress.isShowing());
                waitForToast(c[2]);
                assertFalse(progress.isShowing());
                // A failed login keeps the login screen open and starts no other screen.
                assertFalse(login.isFinishing());
                assertNull(shadowOf(login).getNextStartedActivity());
            } finally {
                // Runs even when an assertion fails, so the shared client never keeps this case's
                // proxy.
                proxy(null);
                if (fake != null) {
                    fake.stop(0);
                }
            }
        }
    }

    @Test
    public void loginFailuresMapToErrorReasons() throws Exception {
        // Opening a socket and closing it again yields a loopback port where nothing listens, so a
        // request proxied there fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The answers are a JSON failure with an error code, a non-JSON page, and null for no
        // server at all; the first two are expected to give SERVER_ERROR and the connection
        // failure NETWORK_ERROR.
        String[] answers = {"{\"result\":false,\"msg\":\"locked\",\"error\":\"ACCOUNT_LOCKED\"}",
                "<html>502</html>", null};
        ErrorReason[] expected = {ErrorReason.SERVER_ERROR, ErrorReason.SERVER_ERROR, ErrorReason.NETWORK_ERROR};
        for (int i = 0; i < answers.length; i++) {
            HttpServer fake = answers[i] == null ? null : answering(answers[i]);
            proxy(fake == null ? closed.getLocalPort() : fake.getAddress().getPort());
            // The listener records every callback, with null standing for onSuccess, so an
            // unexpected success fails the comparison below.
            final List<ErrorReason> reasons = new ArrayList<>();
            try {
                ClerkApplication.getInstance().getAccountManager().login(CLERK_PHONE, CLERK_PASSWORD, true,
                        new AccountManager.LoginListener() {
                            @Override
                            public void onSuccess() {
                                reasons.add(null);
                            }

                            @Override
                            public void onFailure(ErrorReason error) {
                                reasons.add(error);
                            }
                        });
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !reasons.isEmpty();
                    }
                });
            } finally {
                proxy(null);
                if (fake != null) {
                    fake.stop(0);
                }
            }
            // The answer body is used as the message, which identifies the failing case; it is
            // null for the case without a server.
            assertEquals(answers[i], expected[i], reasons.get(0));
            // No failure case may leave a session behind.
            assertFalse(ClerkApplication.getInstance().getAccountManager().isLogin());
        }
    }

    @Test
    public void quitEndsSessionAndShowsLogin() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        MainActivity main = start(MainActivity.class, null);
        // The quit button sits on the user tab, which has to be opened first.
        main.findViewById(R.id.user_button).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_quit).performClick();
        AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
        assertFalse(accountManager.isLogin());
        assertNull(accountManager.getUser());
        // Quitting empties the account preferences read through StartTest.account(), as well as
        // the in-memory session.
        assertTrue(StartTest.account().getAll().isEmpty());
        assertEquals(CLEAR_TASK, started(main, LoginActivity.class).getFlags() & CLEAR_TASK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionOpensLoginWithToast() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        // The stored token is overwritten so that, after the restart, the main screen's first
        // request is made with a token that the test expects the server to refuse.
        StartTest.account().edit().putString("token", "expired").commit();
        StartTest.restart();
        start(MainActivity.class, null);
        waitForToast(EXPIRED);
        // The login screen is started from the application context, so it is read from the
        // application's shadow, not from the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(ClerkApplication.getInstance().getAccountManager().isLogin());
    }

    @Test
    public void unauthorizedAnswerOfEitherRequestNeverReachesItsListener() {
        final boolean[] reached = new boolean[1];
        // Both request kinds go to the same report URL; the test expects each to be answered as
        // unauthorised.
        new DpxgRequest(RequestUrl.URL_MYREPORT).setListener(new Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                reached[0] = true;
            }

            @Override
            public void onException(Exception e) {
                reached[0] = true;
            }
        }).execute();
        new DpxgOldRequest(RequestUrl.URL_MYREPORT).setListener(new DpxgOldRequest.OldListener() {
            @Override
            public void onResponse(String result) {
                reached[0] = true;
            }

            @Override
            public void onException(Exception e) {
                reached[0] = true;
            }
        }).execute();
        final List<Intent> logins = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes at most one started intent, so intents are collected until there
                // are two, one for each request.
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null) {
                    logins.add(intent);
                }
                return logins.size() == 2;
            }
        });
        for (Intent intent : logins) {
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(CLEAR_TASK, intent.getFlags() & CLEAR_TASK);
        }
        // Draining the looper lets the posted expiry toast show.
        shadowOf(getMainLooper()).idle();
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        // Neither listener was called, through either its answer or its exception callback.
        assertFalse(reached[0]);
    }

    @Test
    public void unreadableAnswerReachesOnException() {
        final Object[] outcome = new Object[1];
        // The URL serves a PNG image, not the JSON the request reads, so the test expects
        // onException to get the result.
        new DpxgRequest(RequestUrl.BASE_URL + "/upload/seed-item.png").setListener(new Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                outcome[0] = response;
            }

            @Override
            public void onException(Exception e) {
                outcome[0] = e;
            }
        }).execute();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        assertTrue(outcome[0] instanceof Exception);
    }
}
