/*
 * Drives the clerk's activity screens under Robolectric against the backend at
 * RequestUrl.BASE_URL: the main list, the type chooser, the single-item and promotion forms, the
 * image picker and the preview. Tests log in through the inherited login, start activities, then
 * step the paused main looper after each focus, click or dialog answer so that posted work lands
 * before asserting. Dialog helpers act on whatever ShadowDialog reports as the latest dialog, so
 * each pickItem or answer must follow the action that opened that dialog. Pictures either pass
 * through SelectImageActivity with a real upload (addPicture) or are injected as a result path
 * (addPath).
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.dpxgclerk.activity.*;
import com.ralmetor.dpxgclerk.adapter.ListAdapter;
import com.ralmetor.dpxgclerk.adapter.ViewType;
import com.ralmetor.dpxgclerk.model.Model;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/**
 * My activities, adding a single item and adding a promotion, as the seeded clerk 13800000071
 * (小月, mall 徐家汇中心), who owns a single item 真丝衬衫 and a promotion 周年庆满300减50. A tall
 * screen keeps every list row laid out.
 */
@Config(qualifiers = "h1600dp")
public class MyActivitiesTest extends AppTestCase {
    /**
     * Account every test signs in with, directly or through main().
     */
    private static final String PHONE = "13800000071";
    /**
     * Error text a TextInputLayout shows for an empty mandatory field, compared by assertErrors.
     */
    private static final String REQUIRED = "该字段为必填字段";

    @Test
    public void listsDeletesAndAddsOwnActivities() {
        MainActivity main = main();
        View promo = row(main, "周年庆满300减50");
        // The promotion row shows its end date as yy.MM.dd followed by 截止, and its price field
        // meta_2 is not checked here.
        assertTexts(promo, R.id.user_name, "营业员：小月", R.id.mall, "徐家汇中心", R.id.fav_num, "0",
                R.id.summary, "商场会员卡可叠加", R.id.tag, "商场促销", R.id.meta_1, "30.06.30截止");
        // The single item's tag is its price ratio: 632 / 800 = 0.79, shown as 7.9折.
        assertTexts(row(main, "真丝衬衫"), R.id.tag, "7.9折", R.id.meta_1, "¥632.0", R.id.meta_2, "¥800.0");

        // Deleting asks for confirmation. The row only vanishes after the delete completes, so the
        // check polls with waitFor rather than asserting at once.
        promo.findViewById(R.id.iv_delete).performClick();
        assertEquals("确定要删除吗?", answer(BUTTON_POSITIVE));
        waitFor(() -> row(main, "周年庆满300减50") == null);
        // The other row survives, so only the tapped activity was removed.
        assertNotNull(row(main, "真丝衬衫"));

        click(main, R.id.btn_add_activity);
        // The intent that opened the chooser is replayed to start a fresh chooser for each button,
        // because every choice finishes the chooser it was made on.
        Intent chooser = started(main, SelectActivityTypeActivity.class);
        // Buttons and the screens they open are paired by index; close maps to null and must open
        // nothing.
        int[] choices = {R.id.add_single_item, R.id.add_promotion, R.id.close};
        Class<?>[] opens = {AddSingleItemActivity.class, AddPromotionActivity.class, null};
        for (int i = 0; i < 3; i++) {
            SelectActivityTypeActivity type = start(SelectActivityTypeActivity.class, chooser);
            click(type, choices[i]);
            if (opens[i] != null) {
                started(type, opens[i]);
            } else {
                assertNull(shadowOf(type).getNextStartedActivity());
            }
            assertTrue(type.isFinishing());
        }
    }

    @Test
    public void addsSingleItemWithPicturesAndPreview() throws Exception {
        MainActivity main = main();
        AddSingleItemActivity add = start(AddSingleItemActivity.class, null);
        // fillItemInfo enters 800 and 632, from which the form derives the 7.9折 discount before
        // moving on.
        fillItemInfo(add);
        assertEquals("7.9折", text(add, R.id.discount));
        click(add, R.id.next);
        // The cover comes from the gallery into section 1 and the detail from the camera into
        // section 2; each call returns the server path of the upload.
        String cover = addPicture(add, R.id.grid_1, false);
        String detail = addPicture(add, R.id.grid_2, true);
        assertTexts(preview(add, cover), R.id.user_name, "营业员：小月", R.id.mall, "徐家汇中心", R.id.title, "亚麻长裙",
                R.id.summary, "两色可选", R.id.tag, "7.9折", R.id.meta_1, "¥632.0", R.id.meta_2, "¥800.0");

        click(add, R.id.submit);
        // A successful submit finishes the form, and the main list then shows the new row found by
        // its title.
        waitFor(add::isFinishing);
        waitFor(() -> row(main, "亚麻长裙") != null);
        assertTexts(row(main, "亚麻长裙"), R.id.summary, "两色可选", R.id.tag, "7.9折", R.id.meta_1, "¥632.0");
        // Reads the clerk's activities straight from the API with the app's bearer token, to check
        // the server stored both pictures in section order.
        URLConnection c = new URL(RequestUrl.BASE_URL + "/api/activity/my.mapi").openConnection();
        c.setRequestProperty("Authorization", "Bearer "
                + ClerkApplication.getInstance().getAccountManager().getAccessToken());
        // The \A delimiter makes Scanner return the whole response as one token.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains( // img1, img2
                "\"activityItems\":[{\"imageUrl\":\"" + cover + "\"},{\"imageUrl\":\"" + detail + "\"}]"));
    }

    @Test
    public void addsPromotionAndRetriesAFailedSubmit() throws Exception {
        MainActivity main = main();
        AddPromotionActivity add = start(AddPromotionActivity.class, null);
        idle();
        // Focusing the area field opens a list dialog; index 1 picks its second entry.
        focus(add, R.id.area);
        pickItem(1);
        type(add, R.id.info, "春季焕新满200减30");
        // Start today (offset 0) is accepted; the end is ten days later and its y-M-d text is kept
        // for the later asserts.
        pickDate(add, R.id.start_date, 0);
        String end = pickDate(add, R.id.end_date, 10);
        type(add, R.id.comment, "全场通用");
        click(add, R.id.next);
        View preview = preview(add, addPicture(add, R.id.grid_1, false));
        assertTexts(preview, R.id.title, "春季焕新满200减30", R.id.summary, "全场通用", R.id.tag, "商场促销",
                R.id.meta_1, end + "截止");
        // A promotion has no original price, so the second price field is hidden on the card.
        assertEquals(View.GONE, preview.findViewById(R.id.meta_2).getVisibility());

        // Every request through this interceptor fails with an IOException, which simulates losing
        // the network.
        Interceptor offline = chain -> {
            throw new IOException("offline");
        };
        // BaseRequest keeps its OkHttpClient in a private static field; adding to the list its
        // interceptors() returns routes later requests through the failing interceptor.
        Field f = BaseRequest.class.getDeclaredField("CLIENT");
        f.setAccessible(true);
        List<Interceptor> interceptors = ((OkHttpClient) f.get(null)).interceptors();
        interceptors.add(offline);
        try {
            click(add, R.id.submit);
            waitForToast("添加活动失败，请重试");
        } finally {
            interceptors.remove(offline);
        }
        // A failed submit leaves the form open with its contents, so the second click resends the
        // same activity.
        assertFalse(add.isFinishing());
        click(add, R.id.submit);
        waitFor(add::isFinishing);
        waitFor(() -> row(main, "春季焕新满200减30") != null);
        // The y-M-d end is reparsed and shown as yy.MM.dd, e.g. 2030-6-30 becomes 30.06.30截止.
        assertTexts(row(main, "春季焕新满200减30"), R.id.tag, "商场促销", R.id.summary, "全场通用", R.id.meta_1,
                new SimpleDateFormat("yy.MM.dd").format(new SimpleDateFormat("y-M-d").parse(end)) + "截止");
    }

    @Test
    public void rowRendersEachTypeOnARecycledHolder() {
        // Closes each JSON object with an empty author and items and an end time of 30 June 2030,
        // because GregorianCalendar months start at 0 and 5 is June.
        String more = ",author:{},activityItems:[],endTime:"
                + new GregorianCalendar(2030, 5, 30).getTimeInMillis() + "}";
        // One row per rendering case: type 3 with prices, type 4 with scope 0 and 1 (the latter
        // with empty discount info), then types 2, 0 and 1. The keys are unquoted and the strings
        // single-quoted, which fastjson's parser accepts.
        String[] rows = {"{type:3,content:'衬衫',detail:'棉',currentPrice:68,originalPrice:100" + more,
                "{type:4,scope:0,content:'促销',detail:'满减',discountInfo:'满100减20'" + more,
                "{type:4,scope:1,content:'商场',detail:'d',discountInfo:''" + more, "{type:2,content:'晒单'" + more,
                "{type:0,content:'打折了',detail:'d'" + more, "{type:1,content:'上新',detail:'d'" + more};
        // The instance initializer of this anonymous subclass fills the adapter's data with
        // FOLLOW_ACTIVITY models, so every row shares one view type.
        ListAdapter adapter = new ListAdapter() {
            {
                for (String row : rows) {
                    data.add(new Model(ViewType.FOLLOW_ACTIVITY,
                            JSON.parseObject(row, com.ralmetor.base.model2.Activity.class)));
                }
            }
        };
        // One holder is created and every row is bound onto it in turn, so each type must set or
        // hide all five fields itself rather than keep the previous row's values.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            adapter.bindViewHolder((BaseHolder) holder, i);
            StringBuilder s = new StringBuilder();
            // Hidden fields are recorded as "-" so visibility and text are checked together.
            for (int id : new int[] {R.id.title, R.id.summary, R.id.tag, R.id.meta_1, R.id.meta_2}) {
                TextView t = holder.itemView.findViewById(id);
                s.append(t.getVisibility() == View.VISIBLE ? t.getText() : "-").append('|');
            }
            shown.add(s.toString());
        }
        // For example, 68 over 100 renders 6.8折 with one-decimal prices. Scope 0 appends the
        // discount info to the title. Scope 1 with empty info leaves a trailing space. Every type
        // shows the 30.06.30 end date.
        assertEquals(Arrays.asList("衬衫|棉|6.8折|¥68.0|¥100.0|", "促销 满100减20|满减|店内活动|30.06.30截止|-|",
                "商场 |d|商场促销|30.06.30截止|-|", "晒单||-|30.06.30截止|-|", "打折了||打折|30.06.30截止|-|",
                "上新||新品|30.06.30截止|-|"), shown);
    }

    @Test
    public void itemInfoIsCheckedAtOnceAndPagesGoBackAndForth() {
        login(PHONE, CLERK_PASSWORD);
        AddSingleItemActivity add = start(AddSingleItemActivity.class, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // no field took the first focus
        // Index 3 is a category with no subcategories, so a single pick closes the dialog.
        category(add, 3); // 配饰 has no subcategories
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("配饰", text(add, R.id.category_name));
        // An original price of 0 is rejected as not a valid number and leaves the discount empty.
        // The 141-character description exceeds the length limit, the name stays empty, and the
        // post option is never chosen.
        type(add, R.id.origin_price, "0");
        type(add, R.id.current_price, "632");
        // new char[141] is all '\0', so replace yields 141 copies of one character.
        type(add, R.id.description, new String(new char[141]).replace('\0', '长'));
        focus(add, R.id.item_name);
        assertEquals("", text(add, R.id.discount));
        // Next validates every field on page 0 at once and stays on that page, marking each
        // failing field and leaving valid ones without an error.
        click(add, R.id.next);
        assertPage(add, 0);
        assertErrors(add, R.id.category_name_container, null, R.id.item_name_container, REQUIRED,
                R.id.origin_price_container, "请输入合法的数字", R.id.current_price_container, null,
                R.id.description_container, "文本长度超过限制", R.id.post_option_container, REQUIRED);

        fillItemInfo(add);
        click(add, R.id.next);
        assertPage(add, 1);
        click(add, R.id.back);
        assertPage(add, 0);
        click(add, R.id.next);
        assertPage(add, 1);
        // System back on page 1 returns to page 0 without finishing; only back on page 0 finishes
        // the form.
        add.onBackPressed();
        assertFalse(add.isFinishing());
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    @Test
    public void promotionDatesAndInfoAreChecked() {
        login(PHONE, CLERK_PASSWORD);
        ActivityController<AddPromotionActivity> controller = Robolectric.buildActivity(AddPromotionActivity.class).setup();
        AddPromotionActivity add = controller.get();
        idle();
        // Focusing the end date before a start is chosen shows a toast instead of a date dialog.
        focus(add, R.id.end_date);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请先选择活动开始时间", getTextOfLatestToast());
        // Yesterday is refused as a start date and the field stays empty; a date two days ahead is
        // accepted.
        pickDate(add, R.id.start_date, -1);
        assertEquals("活动开始时间要大于今天", getTextOfLatestToast());
        assertEquals("", text(add, R.id.start_date));
        String start = pickDate(add, R.id.start_date, 2);
        assertEquals(start, text(add, R.id.start_date));
        // An end before the start is refused, while an end on the same day as the start is
        // accepted.
        pickDate(add, R.id.end_date, 1);
        assertEquals("活动结束时间要大于活动开始时间", getTextOfLatestToast());
        assertEquals("", text(add, R.id.end_date));
        pickDate(add, R.id.end_date, 2);
        assertEquals(start, text(add, R.id.end_date));
        // Both dates are now valid, so only area, info and comment report the required error.
        click(add, R.id.next);
        assertPage(add, 0);
        assertErrors(add, R.id.area_container, REQUIRED, R.id.info_container, REQUIRED,
                R.id.start_date_container, null, R.id.end_date_container, null, R.id.comment_container, REQUIRED);

        pickDate(add, R.id.start_date, 3); // after the end, which is then cleared
        assertEquals("", text(add, R.id.end_date));
        // Recreated (as on a rotation), the page on screen is the one checked.
        add = controller.recreate().get();
        idle();
        click(add, R.id.next);
        assertPage(add, 0);
        assertErrors(add, R.id.start_date_container, null, R.id.end_date_container, REQUIRED);
    }

    @Test
    public void imageSectionsKeepTheirCapsAndRequiredOnes() throws InterruptedException {
        login(PHONE, CLERK_PASSWORD);
        AddSingleItemActivity add = start(AddSingleItemActivity.class, null);
        fillItemInfo(add);
        click(add, R.id.next);
        // Color used to flag the picture section that still needs a picture.
        int highlight = add.getResources().getColor(R.color.primary_color);
        // Preview with no pictures opens nothing and highlights section 1.
        click(add, R.id.preview);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(highlight, tv(add, R.id.section_title_1).getCurrentTextColor());
        // One picture fills section 1, so its add cell disappears and the grid holds exactly one
        // cell.
        addPath(add, R.id.grid_1, "upload/a.jpg");
        assertEquals(1, cells(add, R.id.grid_1)); // full: no add cell
        // With section 1 satisfied, a refused preview now highlights section 2 and clears section
        // 1's highlight.
        click(add, R.id.preview);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(highlight, tv(add, R.id.section_title_2).getCurrentTextColor());
        assertNotEquals(highlight, tv(add, R.id.section_title_1).getCurrentTextColor());
        addPath(add, R.id.grid_2, "upload/b.jpg");
        addPath(add, R.id.grid_2, "upload/c.jpg");
        // Two pictures and no add cell show that section 2 is full at two.
        assertEquals(2, cells(add, R.id.grid_2));
        click(add, R.id.preview);
        // Preview opens with the first picture of section 1 once both sections are filled.
        assertEquals("upload/a.jpg", started(add, PreviewActivity.class).getStringExtra("image_url"));

        // Tapping the only picture in section 1 asks to delete it; confirming empties the section,
        // so preview is refused again.
        tap(add, R.id.grid_1, 0);
        assertEquals("删掉这张图片？", answer(BUTTON_POSITIVE));
        click(add, R.id.preview);
        assertNull(shadowOf(add).getNextStartedActivity());

        AddPromotionActivity promotion = start(AddPromotionActivity.class, null);
        idle();
        // A new promotion form starts with only the add cell in section 2 and no cells in section
        // 3.
        assertEquals(1, cells(promotion, R.id.grid_2));
        assertEquals(0, cells(promotion, R.id.grid_3));
        click(promotion, R.id.preview);
        assertNull(shadowOf(promotion).getNextStartedActivity());
        // One picture in section 1 is enough for a promotion to preview.
        addPath(promotion, R.id.grid_1, "upload/d.jpg");
        click(promotion, R.id.preview);
        assertEquals("upload/d.jpg", started(promotion, PreviewActivity.class).getStringExtra("image_url"));
    }

    /** Logs the clerk in and opens the main screen once the 活动 tab shows the seeded item. */
    private static MainActivity main() {
        login(PHONE, CLERK_PASSWORD);
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> row(main, "真丝衬衫") != null);
        return main;
    }

    /**
     * Picks the first category and then its first subcategory, and the first post option. The
     * prices 800 and 632 give the 7.9折 that other tests expect.
     */
    private static void fillItemInfo(Activity add) {
        category(add, 0, 0);
        assertEquals("女装", text(add, R.id.category_name));
        type(add, R.id.item_name, "亚麻长裙");
        type(add, R.id.origin_price, "800");
        type(add, R.id.current_price, "632");
        type(add, R.id.description, "两色可选");
        focus(add, R.id.post_option);
        pickItem(0);
        assertEquals("包邮", text(add, R.id.post_option));
    }

    private static void category(Activity add, int... picks) {
        // Waits until an AlertDialog is showing before picking. Each pick acts on whatever dialog
        // is latest after the previous pick, so 0, 0 chooses a top-level entry and then a
        // subentry.
        idle();
        focus(add, R.id.category_name);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        for (int pick : picks) {
            pickItem(pick);
        }
    }

    /** Adds a 200x100 picture to a section through SelectImageActivity; returns the uploaded crop's path. */
    private static String addPicture(Activity host, int grid, boolean camera) throws Exception {
        // The last cell of a section grid is its add cell. Tapping it offers camera (index 0) or
        // gallery (index 1), passed on as image_source 2 or 1.
        tap(host, grid, cells(host, grid) - 1);
        pickItem(camera ? 0 : 1);
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(camera ? 2 : 1, pick.getIntExtra("image_source", 0));
        // SelectImageActivity starts the camera or gallery intent itself; the test answers that
        // intent in place of a real picker.
        SelectImageActivity select = start(SelectImageActivity.class, pick);
        Intent source = shadowOf(select).getNextStartedActivity();
        // The camera writes to the file named by EXTRA_OUTPUT and returns no data, while the
        // gallery returns the file's Uri as data.
        File photo = camera ? new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : File.createTempFile("picked", ".png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(select).receiveResult(source, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
        TextView submit = tv(select, R.id.submit);
        List<String> shown = new ArrayList<>();
        // Each label the submit button shows is recorded, so a full progress label is checked even
        // though the button's text changes again before the activity finishes.
        submit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        submit.performClick();
        waitFor(select::isFinishing);
        assertTrue(shown.toString(), shown.contains("上传中（ 100.0% ）"));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        String path = result.getStringExtra("image_url");
        // Downloads the uploaded file back from the server by its returned path.
        BufferedImage uploaded = ImageIO.read(new URL(RequestUrl.BASE_URL + "/" + path));
        assertEquals("100x100", uploaded.getWidth() + "x" + uploaded.getHeight()); // the crop window's square
        // The host receives the picker's result intent as if the picker had returned, then idles
        // so the grid refreshes.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
        return path;
    }

    /** Adds a picture to a section as if SelectImageActivity had answered the path. */
    private static void addPath(Activity host, int grid, String path) throws InterruptedException {
        tap(host, grid, cells(host, grid) - 1);
        pickItem(1);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_url", path));
        idle();
    }

    /**
     * Checks that preview opens with the given cover, then starts PreviewActivity from that intent
     * and returns its whole window for field checks.
     */
    private static View preview(Activity add, String cover) {
        click(add, R.id.preview);
        Intent intent = started(add, PreviewActivity.class);
        assertEquals(cover, intent.getStringExtra("image_url")); // the first picture of section 1
        return start(PreviewActivity.class, intent).getWindow().getDecorView();
    }

    /** Picks today plus the days in a date field's dialog; returns that date as y-m-d. */
    private static String pickDate(Activity a, int field, int days) {
        focus(a, field);
        // Focusing a date field opens a DatePickerDialog, which ShadowDialog reports as the latest
        // dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, the same numbering updateDate takes, so they pass through
        // unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // y-M-d leaves fields unpadded, e.g. 2030-6-30, which is the form the date fields display.
        return new SimpleDateFormat("y-M-d").format(c.getTime());
    }

    /** Presses a button of the latest dialog; returns its message. */
    private static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    private static void pickItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** Taps a grid cell once the 500 ms tap guard (on the wall clock) has passed. */
    private static void tap(Activity a, int grid, int position) throws InterruptedException {
        // Waits 600 ms on the real clock and then on the looper clock, so a 500 ms guard measured
        // on either has passed.
        Thread.sleep(600);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        ((GridView) a.findViewById(grid)).performItemClick(null, position, position);
        idle();
    }

    private static void focus(Activity a, int id) {
        a.findViewById(id).requestFocus();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        focus(a, id);
        // Focus moves first so the field is current when its text changes, as it would be for a
        // user.
        tv(a, id).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms, which lets posted UI work and
        // delivered callbacks complete.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(Activity a, int id) {
        return tv(a, id).getText().toString();
    }

    private static TextView tv(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Count includes the add cell while a section has room.
     */
    private static int cells(Activity a, int grid) {
        return ((GridView) a.findViewById(grid)).getCount();
    }

    private static void assertTexts(View view, Object... idsAndTexts) {
        // Arguments alternate between a view id and its expected text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], ((TextView) view.findViewById((Integer) idsAndTexts[i])).getText().toString());
        }
    }

    private static void assertErrors(Activity a, Object... idsAndErrors) {
        for (int i = 0; i < idsAndErrors.length; i += 2) {
            CharSequence error = ((TextInputLayout) a.findViewById((Integer) idsAndErrors[i])).getError();
            // A null expectation means the layout shows no error.
            assertEquals(idsAndErrors[i + 1], error == null ? null : error.toString());
        }
    }

    /** Page 0 shows 下一步; page 1 shows 提交 and 预览. */
    private static void assertPage(Activity a, int page) {
        assertEquals(page, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(page == 0, a.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        assertEquals(page == 1, a.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        assertEquals(page == 1, a.findViewById(R.id.preview).getVisibility() == View.VISIBLE);
    }

    /** The list row whose title starts with the text, or null. */
    private static View row(Activity main, String title) {
        // Idles first so pending binds and layout are done. Only laid-out children are searched,
        // and matching by prefix finds promotion titles that have discount info appended.
        idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().startsWith(title)) {
                return row;
            }
        }
        return null;
    }
}
