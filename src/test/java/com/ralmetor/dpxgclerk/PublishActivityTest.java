/*
 * Exercises publishing a store activity with EditActivityActivity: its text, type and date fields,
 * and its image grid fed by the picture picker and the camera. Sending uploads the images and then
 * posts the activity. Tests fill the form through the same dialogs a user taps and return picker
 * and camera results through Robolectric shadows. They then read the clerk's newest activity back
 * from the stub server to compare its content, type, end time and the pixel sizes of the served
 * images. Native graphics mode makes bitmaps really encode and decode, which the size checks rely
 * on. Other tests cover the picker's limit and order and the two screens that show images.
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.eventbus.ActivityChange;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.dpxgclerk.activity.EditActivityActivity;
import com.ralmetor.dpxgclerk.activity.ImagesActivity;
import com.ralmetor.dpxgclerk.activity.SingleImageActivity;
import com.ralmetor.dpxgclerk.image.ImageItem;
import com.ralmetor.dpxgclerk.image.SelectPictureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing an activity with the picture picker, and the two image screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest extends AppTestCase {
    /** Own seed clerk (stubs/server/seed.txt): publishing doesn't touch the shared clerk's list. */
    private static final String PHONE = "13800000818";

    /** Hears the application's event bus. */
    public static class Changes {
        /**
         * Number of ActivityChange events received since registration.
         */
        int count;

        /**
         * Counts each ActivityChange the bus delivers to this handler.
         */
        public void onEventMainThread(ActivityChange change) {
            count++;
        }
    }

    @Test
    public void publishesActivityWithPickedAndShotImages() throws Exception {
        login(PHONE, CLERK_PASSWORD);
        // Seven gallery pictures 30 high and 10, 14, … 34 wide, so each has its own size and
        // uploads can be matched to picks.
        for (int i = 0; i < 7; i++) {
            galleryPicture("Pictures", "g" + i + ".jpg", 10 + i * 4, 30);
        }
        Changes changes = new Changes();
        // Registered before sending, so the event published on success is counted.
        ClerkApplication.getInstance().getEventBus().register(changes);
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        String text = "春季新品到店，满三件八折 " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.ed_publish_content)).setText(text);
        // The remaining-count label shows 140 minus the typed length.
        assertEquals(String.valueOf(140 - text.length()), text(edit, R.id.tv_text_count_remain));
        pickType(edit, R.id.tv_new, "新品");
        // The end day a week ahead; its 23:59:59 local time is what the server must store.
        LocalDate end = LocalDate.now().plusDays(7);
        assertTrue(pickDate(edit, R.id.tv_publish_start_date, LocalDate.now()));
        assertTrue(pickDate(edit, R.id.tv_publish_end_date, end));

        // In the empty grid position 0 is the add tile, and its dialog's gallery button opens the
        // picker.
        tapGrid(edit, 0);
        dialogClick(R.id.btn_go_to_select);
        Intent pick = started(edit, SelectPictureActivity.class);
        // With no images yet, the picker may take the full nine.
        assertEquals(9, pick.getIntExtra(SelectPictureActivity.SELECTED_NUM_KEY, 0));
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        List<String> sizes = new ArrayList<>();
        // Taps from last to first but inserts each size at the front, so sizes ends in grid order
        // 0 to 6; the upload must follow grid order, not tap order.
        for (int i = 6; i >= 0; i--) {
            tapGrid(picker, i);
            sizes.add(0, size(BitmapFactory.decodeFile(item(grid(picker), i).sourcePath)));
        }
        picker.findViewById(R.id.btn_finish).performClick();
        // The picker's result intent is delivered to the edit screen as its activity result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // With seven images in the grid, the add tile is at position 7.
        tapGrid(edit, 7);
        dialogClick(R.id.btn_take_photo);
        Intent shot = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 50x20 shot tagged as rotated 90 degrees, which must be uploaded as 20x50.
        picture(new File(output.getPath()), 50, 20, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
        // Seven picks, one shot and the add tile make nine entries.
        assertEquals(9, grid(edit).getAdapter().getCount());

        send(edit);
        waitForToast("发送成功");
        assertTrue(edit.isFinishing());
        // Exactly one ActivityChange was posted for the publish.
        assertEquals(1, changes.count);
        JSONObject published = lastPublished();
        assertEquals(text, published.getString("content"));
        assertEquals(1, published.getIntValue("type"));
        // endTime is the last second of the end day in the device's time zone, in epoch
        // milliseconds.
        assertEquals(end.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                published.getLongValue("endTime"));
        sizes.add("20x50"); // the shot, turned upright
        // The served images come in grid order: the seven picks, then the shot.
        assertEquals(sizes, uploadedSizes(published));
    }

    @Test
    public void sendReportsTheFirstMissingThing() {
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        // Each send reports only the first missing field, in the order content, type, start date,
        // end date; filling one moves the report to the next.
        send(edit);
        assertEquals("请填写活动介绍或商品特点", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.ed_publish_content)).setText("周末特卖");
        send(edit);
        assertEquals("请选择活动类型", ShadowToast.getTextOfLatestToast());
        pickType(edit, R.id.tv_other, "其它");
        send(edit);
        assertEquals("请选择起始日", ShadowToast.getTextOfLatestToast());
        pickDate(edit, R.id.tv_publish_start_date, LocalDate.now().plusDays(1));
        send(edit);
        assertEquals("请选择结束日", ShadowToast.getTextOfLatestToast());
        // None of the refusals finishes the screen.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void dateDialogsRefusePastDaysAndAnEndBeforeTheStart() {
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        Dialog before = ShadowDialog.getLatestDialog();
        // Without a start date the end field only toasts: the latest dialog is the same as before,
        // so no date picker opened.
        edit.findViewById(R.id.tv_publish_end_date).performClick();
        assertEquals("请先选择活动开始时间", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        LocalDate today = LocalDate.now();
        // Yesterday is refused as a start, with a toast, and the field keeps its old text.
        assertFalse(pickDate(edit, R.id.tv_publish_start_date, today.minusDays(1)));
        assertEquals("活动开始时间要大于今天", ShadowToast.getTextOfLatestToast());
        assertTrue(pickDate(edit, R.id.tv_publish_start_date, today.plusDays(3)));
        // An end before the start is refused, whether before today or only one day before the
        // start.
        assertFalse(pickDate(edit, R.id.tv_publish_end_date, today.minusDays(1)));
        assertFalse(pickDate(edit, R.id.tv_publish_end_date, today.plusDays(2)));
        assertEquals("活动结束时间要大于活动开始时间", ShadowToast.getTextOfLatestToast());
        // An end on the start day itself is accepted.
        assertTrue(pickDate(edit, R.id.tv_publish_end_date, today.plusDays(3)));
        assertTrue(pickDate(edit, R.id.tv_publish_start_date, today.plusDays(4))); // after the end, which is cleared
        assertEquals("", text(edit, R.id.tv_publish_end_date));
    }

    @Test
    public void failedUploadIsReportedAndARetryStartsFromTheFirstImage() throws Exception {
        login(PHONE, CLERK_PASSWORD);
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        String text = "会员日 " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.ed_publish_content)).setText(text);
        pickType(edit, R.id.tv_discount, "打折");
        pickDate(edit, R.id.tv_publish_start_date, LocalDate.now());
        pickDate(edit, R.id.tv_publish_end_date, LocalDate.now());
        File first = shoot(edit, 0);
        // The first shot's file is written only after the camera result, as a camera app would
        // have written it.
        picture(first, 24, 12, 0);
        File second = shoot(edit, 1); // the camera wrote nothing yet

        send(edit);
        // A failed upload toasts and keeps the screen open, and the send button takes clicks
        // again.
        waitForToast("上传图片失败");
        assertFalse(edit.isFinishing());
        assertTrue(edit.getSupportActionBar().getCustomView()
                .findViewById(R.id.tv_actionbar_right_button).isClickable());

        // Once the second file exists the retry succeeds, and it uploads both images in grid order
        // without a duplicate from the failed attempt.
        picture(second, 12, 24, 0);
        send(edit);
        waitForToast("发送成功");
        JSONObject published = lastPublished();
        assertEquals(text, published.getString("content"));
        // The discount type is sent as 0.
        assertEquals(0, published.getIntValue("type"));
        assertEquals(Arrays.asList("24x12", "12x24"), uploadedSizes(published));
    }

    @Test
    public void aRetryAfterAFailedPostSendsOnlyItsOwnImages() throws Exception {
        login(PHONE, CLERK_PASSWORD);
        ClerkApplication.getInstance().getAccountManager().getUser().setStore(null); // a clerk without a store
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        ((EditText) edit.findViewById(R.id.ed_publish_content)).setText("清仓 " + System.nanoTime());
        pickType(edit, R.id.tv_other, "其它");
        pickDate(edit, R.id.tv_publish_start_date, LocalDate.now());
        pickDate(edit, R.id.tv_publish_end_date, LocalDate.now());
        File first = picture(shoot(edit, 0), 24, 12, 0);
        picture(shoot(edit, 1), 12, 24, 0);
        picture(shoot(edit, 2), 30, 10, 0);
        // The screen's private client is replaced through reflection, so that only the post
        // request goes through the closed port.
        Field client = EditActivityActivity.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        AsyncHttpClient offline = new AsyncHttpClient(); // the images upload, the post finds no server
        // Binding port 0 and closing it yields a local port with nothing listening.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        offline.setProxy("127.0.0.1", closed.getLocalPort());
        // No retries, so the failed post is reported after a single attempt.
        offline.setMaxRetriesAndTimeout(0, 0);
        client.set(edit, offline);
        send(edit);
        waitForToast("发送失败");

        // A new default client restores the normal path for the retry.
        client.set(edit, new AsyncHttpClient());
        // Three shots fill positions 0 to 2, so the add tile is at 3.
        tapGrid(edit, 3);
        dialogClick(R.id.btn_go_to_select);
        shadowOf(edit).receiveResult(started(edit, SelectPictureActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(first.getPath()))));
        send(edit);
        waitForToast("发送成功");
        // The published activity carries a single 24x12 image: the images uploaded for the failed
        // post are not sent with this one.
        assertEquals(Arrays.asList("24x12"), uploadedSizes(lastPublished()));
    }

    @Test
    public void gridKeepsTheAddTileLastUpToNineImages() throws Exception {
        EditActivityActivity edit = start(EditActivityActivity.class, null);
        ArrayList<String> paths = new ArrayList<>();
        // Nine 8x8 files in the cache dir.
        for (int i = 0; i < 9; i++) {
            paths.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "n" + i + ".jpg"), 8, 8, 0).getPath());
        }
        tapGrid(edit, 0);
        dialogClick(R.id.btn_go_to_select);
        Intent pick = started(edit, SelectPictureActivity.class);
        // Returning eight paths gives eight images plus the add tile.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_list", new ArrayList<>(paths.subList(0, 8))));
        assertEquals(9, grid(edit).getAdapter().getCount());
        Dialog before = ShadowDialog.getLatestDialog();
        // Position 8 is the add tile, so tapping it opens a new chooser dialog.
        tapGrid(edit, 8);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        dialogClick(R.id.btn_go_to_select);
        pick = started(edit, SelectPictureActivity.class);
        // The picker is told the eight images already chosen, so it can show them selected.
        assertEquals(paths.subList(0, 8), pick.getStringArrayListExtra(SelectPictureActivity.SELECTED_IMAGES_KEY));
        // A result of nine images still gives nine entries: at the limit the add tile is dropped.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", paths));
        assertEquals(9, grid(edit).getAdapter().getCount());
        before = ShadowDialog.getLatestDialog();
        // Position 8 is now an image, and tapping it opens no chooser dialog.
        tapGrid(edit, 8);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickerCountsAgainstItsLimitAndReturnsGalleryOrder() throws Exception {
        File a = galleryPicture("Pictures", "a.jpg", 8, 8);
        File b = galleryPicture("DCIM", "b.jpg", 8, 8); // folders come in name order
        String photos = FileUtils.getPhotoDir(RuntimeEnvironment.getApplication());
        File shot = picture(new File(photos + "shot.jpg"), 8, 8, 0);
        picture(new File(photos + "shot.png"), 8, 8, 0); // not a listed kind
        // Limit 2, with one existing file and one path to no file preselected.
        SelectPictureActivity picker = start(SelectPictureActivity.class, new Intent()
                .putExtra(SelectPictureActivity.SELECTED_NUM_KEY, 2)
                .putStringArrayListExtra(SelectPictureActivity.SELECTED_IMAGES_KEY,
                        new ArrayList<>(Arrays.asList(shot.getPath(), photos + "deleted.jpg"))));
        GridView grid = grid(picker);
        // Three items: the two gallery pictures and the photo dir's JPEG.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(b.getPath(), a.getPath(), shot.getPath()), Arrays.asList(
                item(grid, 0).sourcePath, item(grid, 1).sourcePath, item(grid, 2).sourcePath));
        // Only the preselected file that exists is counted, so the count starts at 1 of 2.
        assertEquals("完成(1/2)", text(picker, R.id.btn_finish));
        assertTrue(((CheckBox) grid.getAdapter().getView(2, null, grid)
                .findViewById(R.id.cb_is_picture_selected)).isChecked());
        tapGrid(picker, 1);
        assertEquals("完成(2/2)", text(picker, R.id.btn_finish));
        // At the limit a further tap is refused with a toast and the count stays.
        tapGrid(picker, 0);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", text(picker, R.id.btn_finish));
        // Unchecking the shot frees a place, which the next tap gives to b.
        tapGrid(picker, 2);
        assertEquals("完成(1/2)", text(picker, R.id.btn_finish));
        tapGrid(picker, 0);
        picker.findViewById(R.id.btn_finish).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists the chosen paths in grid order, b before a, although a was tapped
        // first.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("image_list"));
    }

    @Test
    public void pickerWithNothingSelectedDoesNotFinish() {
        // With no extras the limit is 1.
        SelectPictureActivity picker = start(SelectPictureActivity.class, new Intent());
        assertEquals("完成(0/1)", text(picker, R.id.btn_finish));
        picker.findViewById(R.id.btn_finish).performClick();
        assertEquals("你还一张图片都没选呢", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void imageScreensShowAnActivitysImagesAndASingleImage() {
        // Only img1, img4 and img9 hold paths; img2 is empty and the others are unset.
        com.ralmetor.base.model.Activity activity = new com.ralmetor.base.model.Activity();
        activity.setImg1("upload/seed-avatar.png");
        activity.setImg2("");
        activity.setImg4("upload/seed-item.png");
        activity.setImg9("upload/seed-a1.png");
        ImagesActivity images = start(ImagesActivity.class,
                new Intent().putExtra("activity", activity).putExtra("position", 1));
        ViewPager pager = (ViewPager) images.findViewById(R.id.viewPager);
        // One page for each non-empty image.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = null; // the page in view
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = (ImageView) pager.getChildAt(i);
            }
        }
        assertEquals("240x240", loaded(shown)); // img4: img2 empty and img3 unset are skipped

        SingleImageActivity single = start(SingleImageActivity.class,
                new Intent().putExtra("image_path", RequestUrl.BASE_URL + "/upload/seed-a1.png"));
        assertEquals("320x198", loaded((ImageView) single.findViewById(R.id.imageView)));
    }

    // ---- helpers

    /** Writes a w x h JPEG, with the Exif orientation when it isn't 0. */
    private static File picture(File file, int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour, so files of the same size have the same pixels.
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The orientation tag is written after the JPEG is saved, by editing the file in place;
        // the stored pixels keep their w x h.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** A picture added to the device's MediaStore (folder DCIM or Pictures), written where it is kept. */
    private static File galleryPicture(String folder, String name, int w, int h) throws Exception {
        // Inserting the row lets MediaStore choose the file path, read back from the DATA column;
        // the test then writes the JPEG there itself.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // The folder may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        return picture(file, w, h, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridView);
    }

    private static ImageItem item(GridView grid, int position) {
        return (ImageItem) grid.getAdapter().getItem(position);
    }

    private static void tapGrid(Activity activity, int position) {
        GridView grid = grid(activity);
        // Clicks the item at position through its child view; the id passed equals the position.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void dialogClick(int id) {
        // Clicks a button in the dialog shown last.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void pickType(EditActivityActivity edit, int id, String name) {
        // Opens the type dialog, picks one type, and checks the field now shows its name.
        edit.findViewById(R.id.tv_publish_type).performClick();
        dialogClick(id);
        assertEquals(name, text(edit, R.id.tv_publish_type));
    }

    /** Sets the date in the field's dialog; true when the field took it. */
    private static boolean pickDate(Activity edit, int field, LocalDate date) {
        edit.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's listener has updated or refused the field before it is read.
        shadowOf(getMainLooper()).idle();
        // The field shows year-month-day with no leading zeros, so a month of 3 is written as 3,
        // not 03.
        return (date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth()).equals(text(edit, field));
    }

    /** Takes a photo through the add tile at position; the camera's file is returned. */
    private static File shoot(EditActivityActivity edit, int position) {
        tapGrid(edit, position);
        dialogClick(R.id.btn_take_photo);
        Intent shot = shadowOf(edit).getNextStartedActivity();
        // Returns OK at once, before any file exists; callers write the picture later or leave it
        // missing.
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
        return new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void send(EditActivityActivity edit) {
        // The send button is in the action bar's custom view, not in the activity's layout.
        edit.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_right_button).performClick();
    }

    /** The clerk's newest activity on the server. */
    private static JSONObject lastPublished() throws Exception {
        String token = ClerkApplication.getInstance().getAccountManager().getAccessToken();
        // Reads my.mapi with the session's access token and takes element 0 of data as the newest
        // activity.
        return JSON.parseObject(read(RequestUrl.BASE_URL + "/api/activity/my.mapi?access_token=" + token))
                .getJSONArray("data").getJSONObject(0);
    }

    /** Sizes of the activity's images as the server serves them, in item order. */
    private static List<String> uploadedSizes(JSONObject activity) throws Exception {
        List<String> sizes = new ArrayList<>();
        JSONArray items = activity.getJSONArray("activityItems");
        for (int i = 0; i < items.size(); i++) {
            // imageUrl is relative, so it is joined to BASE_URL with a slash.
            byte[] bytes = bytes(RequestUrl.BASE_URL + "/" + items.getJSONObject(i).getString("imageUrl"));
            sizes.add(size(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        }
        return sizes;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String read(String url) throws Exception {
        return new String(bytes(url), "UTF-8");
    }

    private static byte[] bytes(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // okio reads the whole stream into a byte array; finally closes the stream even when
            // reading fails.
            return okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
    }

    /** The size of the bitmap Picasso puts into the view, once it has arrived. */
    private static String loaded(final ImageView view) {
        // Polls until the view holds a BitmapDrawable, the decoded image rather than a placeholder
        // or nothing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso batches its results
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        return size(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
