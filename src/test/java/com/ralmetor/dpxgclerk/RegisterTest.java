/*
 * Robolectric tests that drive the four-step clerk registration screens as a user would, typing
 * into fields, tapping views and reading the toasts each check shows. Robolectric only records the
 * intents an activity starts, so each test launches the next screen itself from that intent and
 * hands results back with receiveResult. Several steps wait on server answers: the SMS code, the
 * nickname check, brand and area lists, uploads and the final sign-up. The reg1 field is set by
 * step1 and reused so the step 4 test can unwind the chain back into step 1. The private helpers
 * at the bottom wrap clicks, typing, dialog picks and the camera, gallery and cropper paths.
 */
package com.ralmetor.dpxgclerk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmetor.base.model.Brand;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.dpxgclerk.activity.*;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.ralmetor.dpxgclerk.image.SelectPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give bitmaps real pixels, which the avatar test reads for alpha and which
 * picture() needs to write a JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AppTestCase {
    /**
     * Step 1 activity from the latest step1 call; the step 4 test later delivers step 2's result
     * to it.
     */
    private Register1Activity reg1;

    @Test
    public void step1SendsCodeCountsDownAndOpensStep2AndShowsAgreement() throws Exception {
        // A number built from the clock, so the server most likely sends a code instead of
        // refusing an existing account.
        String phone = freshPhone();
        Intent next = step1(phone);
        TextView button = reg1.findViewById(R.id.btn_get_code);
        // The code button stays unclickable while the resend countdown runs.
        assertFalse(button.isClickable());
        // The countdown text only shows after its first tick, so the test waits for it.
        waitFor(() -> "59秒后获取验证码".equals(button.getText().toString()));
        assertEquals(phone, next.getStringExtra("phone_number"));
        assertEquals("pass123", next.getStringExtra("password"));
        assertEquals("XW2468", next.getStringExtra("invite_code"));
        assertFalse(next.getStringExtra("uuid").isEmpty());
        click(reg1, R.id.tv_register_rule);
        // Tapping the agreement link starts the ruler screen; the test launches it from that
        // recorded intent.
        RegisterRulerActivity ruler = start(RegisterRulerActivity.class, started(reg1, RegisterRulerActivity.class));
        assertEquals("注册协议", ruler.getTitle().toString());
        assertEquals(RequestUrl.URL_REGISTER_RULER, shadowOf(ruler.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void step1ChecksRunInOrder() {
        Register1Activity a = start(Register1Activity.class, null);
        // An empty number is refused before the format check.
        assertEquals("手机号码不能为空", tap(a, R.id.btn_get_code));
        // Ten digits, one short, so the format check fails.
        type(a, R.id.ed_user_phone_number, "1380000000");
        assertEquals("请输入正确的手机号码", tap(a, R.id.btn_get_code));
        // CLERK_PHONE passes the local checks, and the server answers that the number is already
        // registered.
        type(a, R.id.ed_user_phone_number, CLERK_PHONE);
        click(a, R.id.btn_get_code);
        waitForToast("该号码已注册，请直接登录");
        // a refused number can be corrected and asked again
        assertTrue(a.findViewById(R.id.btn_get_code).isClickable());
        // confirming: agreement, then code, then password, then the server
        type(a, R.id.ed_code, "12");
        assertEquals("需要同意注册协议后才可注册", tap(a, R.id.btn_confirm_code));
        ((CheckBox) a.findViewById(R.id.cb_agree_register_rule)).setChecked(true);
        type(a, R.id.ed_code, "");
        assertEquals("验证码不能为空", tap(a, R.id.btn_confirm_code));
        // Five digits are refused as a wrong code; six digits ("000000") pass the local check.
        type(a, R.id.ed_code, "12345");
        assertEquals("请输入正确的验证码", tap(a, R.id.btn_confirm_code));
        type(a, R.id.ed_code, "000000");
        // Five characters are refused; the six-character "123456" below passes the local checks
        // and goes to the server.
        type(a, R.id.ed_user_password, "12345");
        assertEquals("密码长度必须大于6", tap(a, R.id.btn_confirm_code));
        type(a, R.id.ed_user_password, "123456");
        click(a, R.id.btn_confirm_code);
        // The server refuses the made-up code, so step 2 never starts.
        waitForToast("验证码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void step2ChecksNicknameWithServer() {
        // Extras shaped like those step 1 sends, so step 2 runs without step 1.
        Intent in = new Intent().putExtra("phone_number", "13912345678").putExtra("password", "pass123")
                .putExtra("invite_code", "XW2468").putExtra("uuid", "u-1");
        Register2Activity a = start(Register2Activity.class, in);
        assertEquals("请输入昵称", tap(a, R.id.btn_next_step));
        // The server reports this nickname as taken.
        type(a, R.id.ed_user_name, "小王");
        click(a, R.id.btn_next_step);
        waitForToast("昵称重复");
        // The clock suffix makes the nickname new to the server.
        String nick = "店员" + System.nanoTime();
        type(a, R.id.ed_user_name, nick);
        type(a, R.id.ed_user_real_name, "赵一");
        click(a, R.id.btn_next_step);
        Intent next = next(a, Register3Activity.class);
        // Step 2 forwards all four of step 1's extras unchanged.
        for (String key : new String[]{"phone_number", "password", "invite_code", "uuid"}) {
            assertEquals(in.getStringExtra(key), next.getStringExtra(key));
        }
        assertEquals(nick, next.getStringExtra("user_name"));
        assertEquals("赵一", next.getStringExtra("user_real_name"));
    }

    @Test
    public void step3CollectsAvatarBrandAreaAndShop() throws Exception {
        // Only user_name is passed; it reappears unchanged in step 4's intent.
        Register3Activity a = start(Register3Activity.class, new Intent().putExtra("user_name", "店员A"));
        // Step 3 shows a loading dialog first, and the test waits for it to close before touching
        // the screen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // camera: the shot goes to the cropper
        String shot = shoot(a, R.id.iv_select_image);
        // Step 3 hands the camera's output path straight to the cropper.
        assertEquals(shot, started(a, CutActivity.class).getStringExtra("image_path"));
        // gallery: picked, cropped, uploaded, shown round
        avatar(a);
        // A round avatar leaves the corner pixel transparent and the centre opaque.
        Bitmap icon = ((BitmapDrawable) a.<android.widget.ImageView>findViewById(R.id.iv_select_image).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(255, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        // brand by prefix search: no area yet, so no shop picker
        click(a, R.id.ed_user_from);
        Intent toBrand = started(a, SearchBrandActivity.class);
        SearchBrandActivity search = loadedBrands(toBrand);
        // "am" matches "Amber" because the search compares prefixes without case.
        type(search, R.id.ed_search_brand, "am");
        clickItem(search.findViewById(R.id.listView), 0);
        shadowOf(a).receiveResult(toBrand, RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Amber", text(a, R.id.ed_user_from));
        // province, city, area from the server; the brand's stores in the area open the shop picker
        assertArrayEquals(new CharSequence[]{"上海"}, pickItem(a, R.id.tv_user_position_provice, "上海"));
        assertArrayEquals(new CharSequence[]{"上海市", "县"}, pickItem(a, R.id.tv_user_position, "上海市"));
        pickItem(a, R.id.tv_user_area, "徐汇区");
        // With a listed brand and an area set, step 3 starts the shop search by itself.
        Intent toShop = next(a, SearchShopActivity.class);
        SearchShopActivity shops = start(SearchShopActivity.class, toShop);
        AbsListView list = shops.findViewById(R.id.list_view);
        // The brand has exactly one store in this area.
        assertEquals(1, list.getAdapter().getCount());
        clickItem(list, 0);
        shadowOf(a).receiveResult(toShop, RESULT_OK, shadowOf(shops).getResultIntent());
        assertEquals("Amber 徐家汇店", text(a, R.id.ed_user_shop_name));
        assertEquals("虹桥路1号 徐家汇中心 3楼", text(a, R.id.ed_user_shop_address));
        click(a, R.id.btn_next_step);
        Intent next = started(a, Register4Activity.class);
        // Key and value pairs, read two at a time by the loop below.
        String[] sent = {"user_name", "店员A", "user_from", "Amber", "city_code", "310100", "area_code", "310104",
                "shop_name", "Amber 徐家汇店", "shop_address", "虹桥路1号 徐家汇中心 3楼"};
        for (int i = 0; i < sent.length; i += 2) {
            assertEquals(sent[i + 1], next.getStringExtra(sent[i]));
        }
        assertTrue(next.getStringExtra("icon_path").startsWith("upload/"));
        // An OK result from step 4 makes step 3 finish with OK too, passing success up the chain.
        shadowOf(a).receiveResult(next, RESULT_OK, null);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void step3ChecksRunInOrderAndTypedBrandLeavesShopToHand() throws Exception {
        // An empty intent, so every field starts unset.
        Register3Activity a = start(Register3Activity.class, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // City and area both report the same message, so it is listed twice.
        String[] toasts = {"请上传头像", "请选择所属品牌", "请选择所在城市", "请选择所在城市", "请输入商场名", "请选择商场地址"};
        // Each click must show the first unmet check; the loop then fixes only that one, which
        // proves the order of the checks.
        for (int i = 0; i < toasts.length; i++) {
            click(a, R.id.btn_next_step);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            if (i == 0) {
                avatar(a);
            } else if (i == 1) {
                click(a, R.id.ed_user_from);
                Intent toBrand = started(a, SearchBrandActivity.class);
                SearchBrandActivity search = loadedBrands(toBrand);
                // A name not in the list, kept as typed when finishing, so no shop picker opens
                // and the shop is typed by hand.
                type(search, R.id.ed_search_brand, "新品牌");
                click(search, R.id.btn_finish);
                shadowOf(a).receiveResult(toBrand, RESULT_OK, shadowOf(search).getResultIntent());
            } else if (i == 2) {
                // The city can be picked without a province.
                pickItem(a, R.id.tv_user_position, "县");
            } else if (i == 3) {
                pickItem(a, R.id.tv_user_area, "崇明县");
            } else {
                // Step 4 types the shop name, step 5 the shop address.
                type(a, i == 4 ? R.id.ed_user_shop_name : R.id.ed_user_shop_address, "自营店");
            }
        }
        // With every check met, step 3 moves on to step 4.
        click(a, R.id.btn_next_step);
        Intent next = started(a, Register4Activity.class);
        assertEquals("新品牌", next.getStringExtra("user_from"));
        assertEquals("310200", next.getStringExtra("city_code"));
        assertEquals("310230", next.getStringExtra("area_code"));
    }

    @Test
    public void step3LocationFillsShanghaiArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (String district : new String[]{"徐汇区", "崇明县"}) {
            // Clearing the last known fixes makes each round wait for its own simulated fix
            // instead of the previous round's.
            for (String provider : lm.getAllProviders()) {
                shadowOf(lm).setLastKnownLocation(provider, null);
            }
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            address.setSubLocality(district);
            // The geocoder is reached through the app's location client, and its shadow returns
            // this address for any fix.
            shadowOf(ClerkApplication.getInstance().getAMAPLocationClient().getGeocoder())
                    .setFromLocation(Collections.singletonList(address));
            // Built through a controller so each round's activity can be torn down at the end of
            // the round.
            ActivityController<Register3Activity> c = Robolectric.buildActivity(Register3Activity.class, new Intent()).setup();
            Register3Activity a = c.get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // A single fix is enough; the geocoded city and district fill the rows.
            shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
            waitFor(() -> district.equals(text(a, R.id.tv_user_area)));
            // The province row shows the city name from the geocoder.
            assertEquals("上海市", text(a, R.id.tv_user_position_provice));
            // the located area is among the zones the area dialog offers for the located city
            pickItem(a, R.id.tv_user_area, district);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void brandSearchMatchesPrefixIgnoringCase() {
        SearchBrandActivity a = loadedBrands(new Intent());
        AbsListView list = a.findViewById(R.id.listView);
        // "B" finds only Bluebay; "lue" finds nothing, since only prefixes count; "禾" finds 禾木.
        type(a, R.id.ed_search_brand, "B");
        assertEquals("Bluebay", names(list));
        type(a, R.id.ed_search_brand, "lue");
        assertEquals("", names(list));
        type(a, R.id.ed_search_brand, "禾");
        assertEquals("禾木", names(list));
        clickItem(list, 0);
        // The chosen brand comes back as a serializable Brand carrying its name and id.
        Brand brand = (Brand) shadowOf(a).getResultIntent().getSerializableExtra("brand");
        assertEquals("禾木", brand.getName());
        assertEquals(5, brand.getId());
    }

    @Test
    public void step4RequiresWorkPhotoSubmitsProofPhotosAndUnwindsChain() throws Exception {
        String phone = freshPhone();
        Intent toStep2 = step1(phone);
        Register2Activity reg2 = start(Register2Activity.class, toStep2);
        type(reg2, R.id.ed_user_name, "店员" + System.nanoTime());
        click(reg2, R.id.btn_next_step);
        Intent toStep3 = next(reg2, Register3Activity.class);
        // Copies step 2's intent and adds what step 3 would send, so step 4 runs with real step 1
        // and 2 data but without step 3's screen.
        Intent toStep4 = new Intent(toStep3)
                .putExtra("icon_path", "upload/seed-avatar.png").putExtra("user_from", "Amber")
                .putExtra("city_code", "310100").putExtra("area_code", "310104")
                .putExtra("shop_name", "Amber 徐家汇店").putExtra("shop_address", "虹桥路1号");
        Register4Activity reg4 = start(Register4Activity.class, toStep4);
        // Finishing without a work photo is refused.
        assertEquals("请上传工作照", tap(reg4, R.id.btn_finish));
        click(reg4, R.id.iv_go_to_data);
        Intent toData = started(reg4, DataActivity.class);
        DataActivity data = start(DataActivity.class, toData);
        // work photo shot with the camera, the second slot picked
        shoot(data, R.id.rl_add_work_photo);
        waitForToast("上传图片成功");
        // The first slot's upload bar is full once the upload succeeds.
        assertEquals(100, ((ProgressBar) data.findViewById(R.id.iv_progress_1)).getProgress());
        // Without the reset the next wait would match the first upload's toast at once.
        ShadowToast.reset();
        dialogButton(data, R.id.rl_add_work, R.id.btn_go_to_select);
        Intent toPicker = shadowOf(data).getNextStartedActivity();
        shadowOf(data).receiveResult(toPicker, RESULT_OK, picked(toPicker));
        waitForToast("上传图片成功");
        click(data, R.id.btn_finish);
        Intent photos = shadowOf(data).getResultIntent();
        assertTrue(photos.getStringExtra("img1").startsWith("upload/"));
        assertTrue(photos.getStringExtra("img2").startsWith("upload/"));
        // Only two slots were filled, so the third photo key is absent.
        assertNull(photos.getStringExtra("img3"));
        // The photo paths reach step 4 as the data screen's result.
        shadowOf(reg4).receiveResult(toData, RESULT_OK, photos);
        click(reg4, R.id.btn_finish);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册成功", shadowOf(done).getTitle().toString());
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the work the dialog button posted, so step 4 can set its result and finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RESULT_OK, shadowOf(reg4).getResultCode());
        assertTrue(reg4.isFinishing());
        // the server holds the account now
        Register1Activity again = start(Register1Activity.class, null);
        type(again, R.id.ed_user_phone_number, phone);
        click(again, R.id.btn_get_code);
        waitForToast("该号码已注册，请直接登录");
        // step 3 passes the result up (see the step 3 test); step 2 and step 1 unwind
        shadowOf(reg2).receiveResult(toStep3, RESULT_OK, null);
        assertTrue(reg2.isFinishing());
        // Step 2's result code reaches step 1, which opens the success page and finishes.
        shadowOf(reg1).receiveResult(toStep2, shadowOf(reg2).getResultCode(), null);
        started(reg1, RegisterSuccessActivity.class);
        assertTrue(reg1.isFinishing());
    }

    @Test
    public void successPageAnimatesHeartsAndClosesOnOverlayTap() {
        RegisterSuccessActivity a = start(RegisterSuccessActivity.class, null);
        // Three seconds lets each heart's animation pass its first round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int id : new int[]{R.id.imageView3, R.id.imageView4, R.id.imageView6}) {
            // a heart waits 2 s between rises from its first repeat on
            assertEquals(2000, a.findViewById(id).getAnimation().getStartOffset());
        }
        View overlay = a.findViewById(R.id.rl_1);
        // The overlay starts hidden, and the button only shows it; a tap on the overlay closes the
        // page.
        assertEquals(View.GONE, overlay.getVisibility());
        click(a, R.id.button);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(a.isFinishing());
        overlay.performClick();
        assertTrue(a.isFinishing());
    }

    private static String freshPhone() {
        // "139" plus the clock's nanoseconds modulo 10^8, padded to eight digits: 1234567890123
        // gives 67890123, so "13967890123".
        return String.format("139%08d", System.nanoTime() % 100000000L);
    }

    /** Step 1 on its screen, as a user: the code asked for, read and confirmed. The intent to step 2. */
    private Intent step1(String phone) throws Exception {
        // Kept in the field so the unwind test can reach step 1 later.
        reg1 = start(Register1Activity.class, null);
        type(reg1, R.id.ed_user_phone_number, phone);
        click(reg1, R.id.btn_get_code);
        waitForToast("获取验证码成功");
        // smsCode comes from the base class and gives the code sent to this number.
        type(reg1, R.id.ed_code, smsCode(phone));
        type(reg1, R.id.ed_user_password, "pass123");
        type(reg1, R.id.ed_invite_code, "XW2468");
        ((CheckBox) reg1.findViewById(R.id.cb_agree_register_rule)).setChecked(true);
        click(reg1, R.id.btn_confirm_code);
        // The code is checked on the server, so step 2 starts only after its answer.
        return next(reg1, Register2Activity.class);
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Peeking leaves the intent in place for started to read and check.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a, expected);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns the latest toast, which may be an earlier one if this tap shows none.
     */
    private static String tap(Activity a, int id) {
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void clickItem(AbsListView list, int position) {
        // A null convertView makes the adapter build a fresh row; the position doubles as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String names(AbsListView list) {
        // Brand names joined with spaces; an empty list gives "".
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += " " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_brand_name)).getText();
        }
        return names.trim();
    }

    /** Taps the row, waits for its list dialog and taps the item with that text. */
    private static CharSequence[] pickItem(Activity a, int row, String item) {
        // Without the reset, the wait could match a dialog left from an earlier pick.
        ShadowAlertDialog.reset();
        click(a, row);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        int index = Arrays.asList(items).indexOf(item);
        // On failure the message lists the items that were offered.
        assertTrue(item + " not in " + Arrays.toString(items), index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // The tapped row shows the chosen item afterwards.
        assertEquals(item, text(a, row));
        return items;
    }

    /** Takes a photo through the picture dialog that the view opens; the photo's path. */
    private static String shoot(Activity a, int view) throws Exception {
        dialogButton(a, view, R.id.btn_take_photo);
        Intent camera = shadowOf(a).getNextStartedActivity();
        // No camera app runs, so the test writes the photo itself at the path the camera intent
        // asks for.
        String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        picture(path);
        // No data comes back, so the activity must read the photo from the path it chose.
        shadowOf(a).receiveResult(camera, RESULT_OK, null);
        return path;
    }

    /** Taps the view, then a button of the picture dialog it opens. */
    private static void dialogButton(Activity a, int view, int button) {
        click(a, view);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
    }

    private static void picture(String path) throws Exception {
        // A solid 640 by 480 bitmap saved as a JPEG at quality 90, enough for the decoding and
        // uploading paths.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the picture picker over a fresh photo; the picker's answer. */
    private static Intent picked(Intent toPicker) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A unique file name, so each call adds a new photo to the folder.
        picture(FileUtils.getPhotoDir(app) + "p" + System.nanoTime() + ".jpg");
        // no media store rows: the picker lists the app's photo folder
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public boolean isAfterLast() {
                return true;
            }
        });
        SelectPictureActivity picker = start(SelectPictureActivity.class, toPicker);
        AbsListView grid = picker.findViewById(R.id.gridView);
        // Taps the grid's last cell, then confirms the choice.
        clickItem(grid, grid.getAdapter().getCount() - 1);
        click(picker, R.id.btn_finish);
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Step 3's avatar from the gallery: picked, cropped, uploaded and shown. */
    private static void avatar(Register3Activity a) throws Exception {
        dialogButton(a, R.id.iv_select_image, R.id.btn_go_to_select);
        Intent toPicker = started(a, SelectPictureActivity.class);
        shadowOf(a).receiveResult(toPicker, RESULT_OK, picked(toPicker));
        Intent toCut = started(a, CutActivity.class);
        CutActivity cut = start(CutActivity.class, toCut);
        click(cut, R.id.btn_cut);
        // The cropper's own result code and intent are passed on unchanged.
        shadowOf(a).receiveResult(toCut, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // the clock must run: Picasso hands its results over in delayed batches
        waitFor(() -> {
            // Each poll moves the main clock forward by 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "上传成功".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static SearchBrandActivity loadedBrands(Intent intent) {
        SearchBrandActivity search = start(SearchBrandActivity.class, intent);
        // The brand list loads from the server behind a dialog; searching before it closes would
        // filter an empty list.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return search;
    }
}
