/*
 * Drives the password screens end to end under Robolectric: asking for an SMS code and resetting a
 * forgotten password, the code button's countdown, and changing a known password from the main
 * screen. Each test reaches a screen by tapping through from login or main, or by starting it
 * directly. It then types into the fields, taps buttons and waits for the toast, finish or started
 * activity the app produces. The reset test and the change test each use their own seed phone, so
 * neither disturbs the other's stored password.
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.ralmetor.dpxgclerk.activity.EditPasswordActivity;
import com.ralmetor.dpxgclerk.activity.ForgetPasswordActivity;
import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTestCase {
    /** Seed clerks of these tests: one forgets the password, one changes it. */
    private static final String FORGOT_PHONE = "13800000041";
    private static final String CHANGE_PHONE = "13800000042";

    /**
     * Replaces the field's whole text rather than appending, so typing the same id again
     * overwrites it, as the reset test does when it swaps the phone after asking for a code.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then idles the main looper so that work the click posts on the main thread has run
     * before the caller asserts; answers from a background request still need waitFor.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Looks up a private field declared on owner itself, not an inherited one, and opens it for
     * reflection; an absent name throws NoSuchFieldException and fails the test.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Polls until the label equals text exactly; the countdown changes the label once a second, so
     * an intermediate value never matches.
     */
    private static void waitForText(final Button button, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(button.getText().toString());
            }
        });
    }

    /**
     * Polls until the activity has called finish, which these screens do only after a request
     * succeeds.
     */
    private static void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Opens the screen from the login screen's 忘记密码 and asks a code for the phone. */
    private static ForgetPasswordActivity askCode(String phone) {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.id.tv_forget_password);
        // The intent that the tap launched, as started returns it, is used to build the new
        // screen, so it opens as it would from the login screen.
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class,
                started(login, ForgetPasswordActivity.class));
        type(forget, R.id.ed_user_phone_number, phone);
        tap(forget, R.id.btn_get_code);
        // Returns only after the success toast, so a code has been issued for this phone before
        // callers read it.
        waitForToast("获取验证码成功");
        return forget;
    }

    /**
     * Passes only when the login screen finishes and starts MainActivity, which proves the server
     * accepts these credentials.
     */
    private static void logInThroughScreen(String phone, String password) {
        LoginActivity login = LoginTest.logIn(phone, password);
        waitForFinish(login);
        started(login, MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsReplacedWithCodeFromSms() throws Exception {
        ForgetPasswordActivity forget = askCode(FORGOT_PHONE);
        // The code stays bound to the phone it was asked for.
        type(forget, R.id.ed_user_phone_number, "13900000000");
        // A password that differs between runs, so the reset is a real change even if this seed
        // phone was reset before.
        String password = "pw" + System.nanoTime() % 100000000;
        type(forget, R.id.ed_code, smsCode(FORGOT_PHONE));
        type(forget, R.id.ed_password, password);
        type(forget, R.id.ed_confirm_password, password);
        tap(forget, R.id.btn_finish);
        waitForFinish(forget);
        // A dialog was shown for the request, since getLatestDialog is not null, and it has been
        // dismissed by the time the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logging in with the new password proves the server stored it.
        logInThroughScreen(FORGOT_PHONE, password);
    }

    @Test
    public void forgotPasswordChecksPhoneAndPasswordsAndShowsRefusals() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, null);
        // Each row is a phone and the toast it must cause: empty, ten digits, and an eleven-digit
        // number the server does not know, whose refusal is shown in the server's own words.
        String[][] phones = {{"", "手机号码不能为空"}, {"1380000004", "请输入正确的手机号码"},
                {"13899999999", "Phone number is not registered."}};
        for (String[] c : phones) {
            type(forget, R.id.ed_user_phone_number, c[0]);
            tap(forget, R.id.btn_get_code);
            waitForToast(c[1]);
        }
        forget = askCode(FORGOT_PHONE);
        String code = smsCode(FORGOT_PHONE);
        // Changes only the first digit of the real code, a 1 becoming 2 and anything else becoming
        // 1, so 123456 is typed as 223456: wrong, but of the right length and form.
        type(forget, R.id.ed_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(forget, R.id.ed_password, "abcdef");
        type(forget, R.id.ed_confirm_password, "abcdeg");
        tap(forget, R.id.btn_finish);
        // The mismatch is caught on the device: the toast is there straight after the tap, and no
        // dialog has been shown, so nothing was sent.
        assertEquals("新密码二次输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(forget, R.id.ed_confirm_password, "abcdef");
        tap(forget, R.id.btn_finish);
        // With matching passwords the wrong code goes to the server, which refuses it; the dialog
        // closes and the screen stays open for another try.
        waitForToast("修改密码失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void countdownDisablesCodeButtonThenRestoresIt() throws Exception {
        ForgetPasswordActivity forget = askCode(FORGOT_PHONE);
        Button button = (Button) forget.findViewById(R.id.btn_get_code);
        // The countdown starts at 60 right after the successful request, and the button takes no
        // clicks while it runs.
        waitForText(button, "60秒后获取验证码");
        assertFalse(button.isClickable());
        waitForText(button, "59秒后获取验证码");
        // Skips to the countdown's last second.
        field(ForgetPasswordActivity.class, "secondDesc").setInt(forget, 1);
        // At the end the label returns to its idle text and the button is clickable again.
        waitForText(button, "获取验证码");
        assertTrue(button.isClickable());
        // Asked twice: the second countdown replaces the first, which no longer drives the button.
        ShadowToast.reset();
        tap(forget, R.id.btn_get_code);
        tap(forget, R.id.btn_get_code);
        // Two toasts mean both requests succeeded, so two countdowns were started.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        waitForText(button, "60秒后获取验证码");
        field(ForgetPasswordActivity.class, "secondDesc").setInt(forget, 1);
        waitForText(button, "获取验证码");
        // Waits longer than one tick: if the replaced countdown still drove the button, it would
        // have written a number onto the label or disabled it by now.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void changedPasswordSendsToLoginAndIsNeededThere() {
        // Logs in through the test base rather than the screen, then reaches the edit screen from
        // the main screen's user tab.
        login(CHANGE_PHONE, "123456");
        MainActivity main = start(MainActivity.class, null);
        tap(main, R.id.user_button);
        tap(main, R.id.tv_edit_password);
        final EditPasswordActivity edit = start(EditPasswordActivity.class,
                started(main, EditPasswordActivity.class));
        type(edit, R.id.ed_old_password, "123456");
        type(edit, R.id.ed_new_password, "654321");
        type(edit, R.id.ed_confirm_password, "654321");
        tap(edit, R.id.submit);
        // Polls until the edit screen starts another activity, which happens only after the server
        // answers.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(edit).peekNextStartedActivity() != null;
            }
        });
        Intent intent = started(edit, LoginActivity.class);
        // The login screen is launched with FLAG_ACTIVITY_CLEAR_TASK, so the logged-in screens are
        // not left beneath it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The account is logged out locally as well as on the server.
        assertFalse(ClerkApplication.getInstance().getAccountManager().isLogin());
        // The old password is now refused, and the new one gets through the login screen.
        LoginTest.logIn(CHANGE_PHONE, "123456");
        waitForToast("登录失败，用户名或者密码错误");
        logInThroughScreen(CHANGE_PHONE, "654321");
    }

    @Test
    public void newPasswordRulesAndServerAnswers() throws Exception {
        // Uses the shared clerk: every submit in this test is refused, so its password never
        // changes.
        login(CLERK_PHONE, CLERK_PASSWORD);
        EditPasswordActivity edit = start(EditPasswordActivity.class, null);
        // The forget link on this screen opens ForgetPasswordActivity.
        tap(edit, R.id.tv_forget_password);
        started(edit, ForgetPasswordActivity.class);
        // The old password is wrong: what passes these rules is refused by the server, not changed.
        String old = "old-password";
        String length = "新密码长度应在6到16位之间";
        // Each row is new password, confirmation and expected toast: an empty box on either side,
        // a mismatch, 5 and 17 characters just outside 6 to 16, and a new password equal to the
        // old one. An empty box reports the length rule, not a mismatch.
        String[][] refused = {{"", "abcdef", length}, {"abcdef", "", length}, {"abcdef", "abcdeg", "新密码二次输入不一致"},
                {"abcde", "abcde", length}, {"abcdefghijklmnopq", "abcdefghijklmnopq", length},
                {old, old, "新密码不能与原密码相同，请重新输入"}};
        type(edit, R.id.ed_old_password, old);
        for (String[] c : refused) {
            ShadowToast.reset();
            type(edit, R.id.ed_new_password, c[0]);
            type(edit, R.id.ed_confirm_password, c[1]);
            tap(edit, R.id.submit);
            // Refusals are made on the device, so the toast is read straight after the tap without
            // waiting; the message names the failing pair.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No row opened the progress dialog, so none of them reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        // A 16-character password passes the rules.
        type(edit, R.id.ed_new_password, "abcdefghijklmnop");
        type(edit, R.id.ed_confirm_password, "abcdefghijklmnop");
        tap(edit, R.id.submit);
        // Sixteen characters pass the rules, so the request is sent and the server refuses the
        // wrong old password.
        waitForToast("原密码不正确");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Any other refusal is shown as the server words it.
        HttpServer fake = LoginTest.answering("{\"result\":false,\"msg\":\"请稍后再试\"}");
        ((AsyncHttpClient) field(EditPasswordActivity.class, "httpClient").get(edit))
                .setProxy("127.0.0.1", fake.getAddress().getPort());
        try {
            tap(edit, R.id.submit);
            waitForToast("请稍后再试");
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running for later
            // tests.
            fake.stop(0);
        }
        // A refusal leaves the screen open, starts nothing and keeps the clerk logged in, unlike
        // the accepted change.
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(ClerkApplication.getInstance().getAccountManager().isLogin());
    }
}
