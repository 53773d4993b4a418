/*
 * Tests the 我 tab of `MainActivity` against the server at `RequestUrl.BASE_URL`: header, weekly
 * and all-time earnings, avatar upload from gallery or camera, the invite code and the update
 * check. The static helpers work as a set. `post()` and `served()` talk to the server directly,
 * with `post()` carrying the logged-in clerk's access token. `meTab()` and `openMeTab()` log in
 * and return the main screen once its header is filled, and `waitForFigures()` and
 * `waitForAvatar()` hold until the screen matches the server. Header texts and earnings are
 * compared with values read back from the server.
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.dpxgclerk.activity.AllCountActivity;
import com.ralmetor.dpxgclerk.activity.InviteCodeActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.activity.SelectImageActivity;
import com.ralmetor.dpxgclerk.activity.ThisWeekCountActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我 tab: header, earnings and their screens, avatar, invite code, update check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest extends AppTestCase {
    /** A seed clerk of this test class alone (stubs/server/seed.txt), as its avatar changes. */
    static final String MINE = "13800000110";

    /**
     * A single client serves every helper request; `execute()` runs each request synchronously on
     * the test thread.
     */
    static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * `kv` holds alternating names and values, so `post("/x", "t", phone)` sends access_token and
     * t=phone. An odd length runs past the end of the array on its last name. `path` is appended
     * as given, so it must begin with "/".
     */
    static JSONObject post(String path, String... kv) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("access_token", ClerkApplication.getInstance().getAccountManager().getAccessToken());
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return JSON.parseObject(HTTP.newCall(new Request.Builder().url(RequestUrl.BASE_URL + path)
                .post(form.build()).build()).execute().body().string());
    }

    /**
     * Unlike `post()`, this inserts the slash itself, because the app's `image_url` results are
     * paths without a leading one.
     */
    static byte[] served(String path) throws Exception {
        return HTTP.newCall(new Request.Builder().url(RequestUrl.BASE_URL + "/" + path).build())
                .execute().body().bytes();
    }

    static JSONObject serverUser() throws Exception {
        return post("/api/assistantinfo.mapi").getJSONObject("data");
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A JPEG of one colour (written without Android, so any graphics mode reads it). */
    static File picture(File file, int color) throws Exception {
        // The picture is 120x90 rather than square, so the square image in the camera test shows
        // that a crop was applied.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(color));
        g.fillRect(0, 0, 120, 90);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Logs in and opens the main screen on the 我 tab, once the header has been filled. */
    static ActivityController<MainActivity> meTab(String phone) {
        login(phone, CLERK_PASSWORD);
        return openMeTab();
    }

    static ActivityController<MainActivity> openMeTab() {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.user_button).performClick();
        // The wait ends only once `tv_user_name` is non-empty, so callers can read the header
        // straight away.
        waitFor(() -> !text(main.get(), R.id.tv_user_name).isEmpty());
        return main;
    }

    /** Waits for 上周 (the second week's total) and 总计 (all weeks) of the server's report. */
    static void waitForFigures(final Activity main) throws Exception {
        // At least two weeks are needed, since week 1 gives 上周. With totals 12.5 and 3, the
        // expected texts are "3.00" and "15.50". `setScale(2)` without a rounding mode throws if
        // any total has more than two decimals.
        JSONArray weeks = post("/api/assistant/report.mapi").getJSONArray("object");
        BigDecimal all = BigDecimal.ZERO;
        for (int i = 0; i < weeks.size(); i++) {
            all = all.add(weeks.getJSONObject(i).getBigDecimal("total"));
        }
        final String last = weeks.getJSONObject(1).getBigDecimal("total").setScale(2).toPlainString();
        final String sum = all.setScale(2).toPlainString();
        waitFor(() -> last.equals(text(main, R.id.tv_count_this_week)) && sum.equals(text(main, R.id.tv_count_all)));
    }

    /** Picasso hands its results over in batches after a delay, so the clock is moved on. */
    static void waitForAvatar(final Activity main) {
        waitFor(() -> {
            // Each poll moves the main looper clock on 250 ms so that Picasso's delayed batch can
            // reach the `ImageView`; without that the bitmap would not be delivered.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return roundAvatarShown(main);
        });
    }

    /** The avatar is the server's picture, cut round: a transparent corner, an opaque centre. */
    static boolean roundAvatarShown(Activity main) {
        Drawable d = ((ImageView) main.findViewById(R.id.iv_user_icon)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // `>>> 24` takes the alpha byte. A value of 0 at the top-left corner means the round cut
        // removed it, and 0xff at the centre means the picture is there. A drawable that is not a
        // `BitmapDrawable` counts as not shown.
        return b != null && b.getPixel(0, 0) >>> 24 == 0 && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24 == 0xff;
    }

    @Test
    public void meTabShowsHeaderAndEarnings() throws Exception {
        MainActivity main = meTab(CLERK_PHONE).get();
        JSONObject user = serverUser();
        assertEquals(user.getString("nickname"), text(main, R.id.tv_user_name));
        assertEquals(user.getString("storeName"), text(main, R.id.tv_user_from));
        waitForFigures(main);
        waitForAvatar(main);
    }

    @Test
    public void earningsOpenWeekAndAllTimeScreens() throws Exception {
        MainActivity main = meTab(CLERK_PHONE).get();
        waitForFigures(main);
        JSONArray weeks = post("/api/assistant/report.mapi").getJSONArray("object");

        main.findViewById(R.id.last_week_award).performClick();
        ThisWeekCountActivity week = start(ThisWeekCountActivity.class, started(main, ThisWeekCountActivity.class));
        JSONObject last = weeks.getJSONObject(1);
        assertEquals(range(last), text(week, R.id.tv_week_date));
        assertFigures(week.getWindow().getDecorView(), last);
        // The week screen's total is compared with the `String.valueOf` of a double, for example
        // "3.0", unlike the two-decimal "3.00" on the tab.
        assertEquals(String.valueOf(last.getDoubleValue("total")), text(week, R.id.tv_total));

        main.findViewById(R.id.all_time_award).performClick();
        AllCountActivity all = start(AllCountActivity.class, started(main, AllCountActivity.class));
        ExpandableListView list = (ExpandableListView) all.findViewById(R.id.listView);
        assertEquals(weeks.size(), list.getExpandableListAdapter().getGroupCount());
        // With every group expanded, row 0 is week 0's header, row 1 its figures, row 2 week 1's
        // header and row 3 its figures. The assertions below rely on this order.
        for (int i = weeks.size() - 1; i >= 0; i--) {
            list.expandGroup(i);
        }
        // The list only creates child rows when it is laid out, so `getChildAt()` would return
        // null without the measure and layout in `layOut()`.
        layOut(list);
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_group_icon);
        // Drawables are compared through `getConstantState()`, which drawables loaded from the
        // same resource share. The open icon marks an expanded group and the close icon a
        // collapsed one.
        assertEquals(all.getResources().getDrawable(R.drawable.icon_group_open).getConstantState(),
                icon.getDrawable().getConstantState());
        assertEquals(range(weeks.getJSONObject(0)), text(list.getChildAt(0), R.id.tv_week_date));
        assertFigures(list.getChildAt(1), weeks.getJSONObject(0));
        assertFigures(list.getChildAt(3), weeks.getJSONObject(1));
        // Collapsing changes nothing visible until the next layout, hence the second `layOut()`
        // before the icon is read again.
        list.collapseGroup(0);
        layOut(list);
        icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_group_icon);
        assertEquals(all.getResources().getDrawable(R.drawable.icon_group_close).getConstantState(),
                icon.getDrawable().getConstantState());
    }

    static void layOut(View v) {
        // A fixed 480 by 3000 frame with `EXACTLY` specs is used because the view is not attached
        // to a window. The frame is tall enough for the first four rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

    /** The week as "MM月dd日-MM月dd日". */
    static String range(JSONObject w) {
        String from = w.getString("from"), to = w.getString("to");
        // For a date of the form yyyy-MM-dd, offsets 5-7 and 8-10 give the month and day. The
        // result joins two such pairs, for example "MM月dd日-MM月dd日".
        return from.substring(5, 7) + "月" + from.substring(8, 10) + "日-" + to.substring(5, 7) + "月" + to.substring(8, 10) + "日";
    }

    /** Each count shown as is, each amount as a double. */
    static void assertFigures(View screen, JSONObject w) {
        int[] ids = {R.id.tv_clerk_install_count, R.id.tv_clerk_install_money, R.id.tv_common_user_install_count,
                R.id.tv_common_user_install_money, R.id.tv_like_count, R.id.tv_like_money, R.id.tv_share_count,
                R.id.tv_share_money, R.id.tv_special_count, R.id.tv_special_money};
        String[] keys = {"inviteAssistant", "inviteAssistantMoney", "inviteNormalUser", "inViteNormalUserMoney",
                "collect", "collectMoney", "redirect", "redirectMoney", "specialTask", "specialTaskMoney"};
        for (int i = 0; i < ids.length; i++) {
            // Even indexes are counts, expected as `getIntValue()` text such as "2". Odd indexes
            // are money, expected as `getDoubleValue()` text such as "1.5", or "0.0" when the
            // value is missing. The key doubles as the assertion message to name the field that
            // differs.
            assertEquals(keys[i], i % 2 == 0 ? String.valueOf(w.getIntValue(keys[i]))
                    : String.valueOf(w.getDoubleValue(keys[i])), text(screen, ids[i]));
        }
    }

    @Test
    public void earningsReloadOnReturnToTheTab() throws Exception {
        ActivityController<MainActivity> main = meTab(MINE);
        waitForFigures(main.get());
        // A clerk registers with this clerk's invite code, which earns this week's invitation money.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        post("/assistant/user/add/1.mapi", "t", phone);
        // The registration steps must run in order. Step 2 returns a uuid in `msg` for the SMS
        // code, and step 3 needs that uuid together with this clerk's invite code as "in".
        String uuid = post("/assistant/user/add/2.mapi", "t", phone, "code", smsCode(phone)).getString("msg");
        assertTrue(post("/assistant/user/add/3.mapi", "t", phone, "uuid", uuid, "password", "123456",
                "nickname", "n" + phone, "in", serverUser().getString("inviteCode")).getBooleanValue("result"));
        // Pause and resume stand in for leaving the tab and coming back. The figures must then
        // match the report again, now including the invitation.
        main.pause().resume();
        waitForFigures(main.get());
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
        ActivityController<MainActivity> controller = meTab(MINE);
        MainActivity main = controller.get();
        main.findViewById(R.id.iv_user_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 相册
        Intent select = started(main, SelectImageActivity.class);
        SelectImageActivity selectImage = start(SelectImageActivity.class, select);
        Intent pick = shadowOf(selectImage).getNextStartedActivity();
        File picture = picture(new File(selectImage.getCacheDir(), "red.jpg"), 0xffff0000);
        // SelectImageActivity's own pick request is answered with a file URI to a red JPEG written
        // into its cache directory.
        shadowOf(selectImage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        selectImage.findViewById(R.id.submit).performClick();
        // Finishing is taken as the point where the result intent has been set, so it is read only
        // after this wait.
        waitFor(selectImage::isFinishing);
        Intent result = shadowOf(selectImage).getResultIntent();
        // The result is returned to `MainActivity` as the answer to its `SelectImageActivity`
        // request. Handling it is expected to show 头像上传成功.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, result);
        waitForToast("头像上传成功");
        // The server's image field must equal `BASE_URL`, a slash and the relative `image_url`.
        assertEquals(RequestUrl.BASE_URL + "/" + result.getStringExtra("image_url"), serverUser().getString("image"));
        waitForAvatar(main);
        // Still shown when the tab comes back.
        controller.pause().resume();
        waitForAvatar(main);
    }

    @Test
    public void avatarFromCameraAndRefusedUpdate() throws Exception {
        MainActivity main = meTab(MINE).get();
        main.findViewById(R.id.iv_user_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 拍照
        Intent select = started(main, SelectImageActivity.class);
        SelectImageActivity selectImage = start(SelectImageActivity.class, select);
        Intent shoot = shadowOf(selectImage).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // No camera runs here, so the test itself writes a blue JPEG at the intent's
        // `EXTRA_OUTPUT` path. It then returns `RESULT_OK` with no data.
        picture(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff0000ff);
        shadowOf(selectImage).receiveResult(shoot, Activity.RESULT_OK, null);
        selectImage.findViewById(R.id.submit).performClick();
        waitFor(selectImage::isFinishing);
        // The uploaded crop is fetched back from the server and decoded, so the check covers what
        // the server stored.
        byte[] crop = served(shadowOf(selectImage).getResultIntent().getStringExtra("image_url"));
        Bitmap b = BitmapFactory.decodeByteArray(crop, 0, crop.length);
        assertEquals(b.getWidth(), b.getHeight());
        int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2); // the shot's blue
        // In ARGB the low byte is blue and bits 16-23 are red. JPEG compression shifts pure blue
        // slightly, hence the margins rather than exact values.
        assertTrue((centre & 0xff) > 0xe0 && (centre >> 16 & 0xff) < 0x20);

        // The service refuses an update without a picture.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("image_url", ""));
        // An empty `image_url` is still sent for the profile update, and the service's refusal
        // shows this network-error toast.
        waitForToast("网络错误，请检查网络");
    }

    @Test
    public void inviteCodeShownOrRefusedToRejectedClerk() throws Exception {
        MainActivity main = meTab(CLERK_PHONE).get();
        main.findViewById(R.id.rl_share_invite_code).performClick();
        InviteCodeActivity invite = start(InviteCodeActivity.class, started(main, InviteCodeActivity.class));
        assertEquals(serverUser().getString("inviteCode"), text(invite, R.id.tv_invite_code));

        // Logging in as another clerk replaces the session. For this account, tapping the invite
        // row shows `user_approving_tip` and starts no screen.
        MainActivity rejected = meTab("13800000003").get();
        rejected.findViewById(R.id.rl_share_invite_code).performClick();
        assertEquals(rejected.getString(R.string.user_approving_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rejected).getNextStartedActivity());
    }

    @Test
    public void checkUpdateSaysNoUpdate() {
        MainActivity main = meTab(CLERK_PHONE).get();
        // Earlier toasts are cleared so that any toast found afterwards comes from the update
        // check.
        ShadowToast.reset();
        main.findViewById(R.id.check_update).performClick();
        waitForToast("没有更新");
    }

    @Test
    public void headerFilledWhenOnlyTheSessionIsStored() {
        // A stored token without a stored user (its user-info request failed after login).
        final AccountManager account = ClerkApplication.getInstance().getAccountManager();
        // Calling `AccountManager.login()` directly leaves a token but, as asserted below, no
        // user. `openMeTab()` then returns only once the tab has loaded the name itself.
        account.login(MINE, CLERK_PASSWORD, true, null);
        waitFor(account::isLogin);
        assertNull(account.getUser());
        openMeTab();
    }
}
