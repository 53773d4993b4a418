/*
 * Checks the profile editing screen and its proof-photo screen against the stub server. Profile
 * tests edit fields, submit, and compare the form and the main screen with what serverUser then
 * reports; a second test checks that only changed fields are sent. Photo tests drive DataActivity
 * through its chooser dialog into the gallery or camera and hand a result back. They then wait for
 * the upload toast and compare the bytes the server serves for a slot with the file that was
 * written. The helpers meTab, picture, served, serverUser and text, and the clerk MINE, come from
 * UserTabTest.
 */
package com.ralmetor.dpxgclerk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.dpxgclerk.activity.DataActivity;
import com.ralmetor.dpxgclerk.activity.EditClerkInfoActivity;
import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.ralmetor.dpxgclerk.UserTabTest.MINE;
import static com.ralmetor.dpxgclerk.UserTabTest.picture;
import static com.ralmetor.dpxgclerk.UserTabTest.served;
import static com.ralmetor.dpxgclerk.UserTabTest.serverUser;
import static com.ralmetor.dpxgclerk.UserTabTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 编辑资料 (EditClerkInfoActivity) and its proof photos (DataActivity), on this class's own clerk.
 */
public class ProfileEditTest extends AppTestCase {
    /** The four rows of DataActivity, in the order of their slots (img1..img4). */
    private static final int[] ROWS = {R.id.rl_add_work_photo, R.id.rl_add_work, R.id.rl_add_work_on,
            R.id.rl_add_work_number};

    @Test
    public void editInfoSendsChangeUpdatesUserAndCloses() throws Exception {
        // Opens the main screen on the me tab for MINE and enters the edit screen through its
        // link, as a user would.
        final ActivityController<MainActivity> main = UserTabTest.meTab(MINE);
        main.get().findViewById(R.id.tv_edit_user_info).performClick();
        EditClerkInfoActivity edit = start(EditClerkInfoActivity.class, started(main.get(), EditClerkInfoActivity.class));
        // The form is filled from the user the server holds: nickname, bank card, zone and the
        // store's short address.
        JSONObject user = serverUser();
        assertEquals(user.getString("nickname"), text(edit, R.id.ed_user_name));
        assertEquals(user.getString("creditCardNumber"), text(edit, R.id.ed_user_bank_card_number));
        assertEquals(user.getString("zoneName"), text(edit, R.id.tv_user_area_btn));
        assertEquals(user.getJSONObject("store").getString("addressBrief"), text(edit, R.id.ed_user_shop_address));

        // A nickname unique to this run, so the later checks cannot pass on a value saved by an
        // earlier run.
        final String name = "拾" + System.nanoTime();
        // The new store name extends what the form held, so it always differs from the server's
        // current one.
        final String store = text(edit, R.id.ed_user_shop_name) + name;
        ((EditText) edit.findViewById(R.id.ed_user_name)).setText(name);
        ((EditText) edit.findViewById(R.id.ed_user_shop_name)).setText(store);
        edit.findViewById(R.id.btn_commit).performClick();
        waitForToast("修改信息成功");
        // The screen finishes once the server has accepted the change.
        assertTrue(edit.isFinishing());
        user = serverUser();
        assertEquals(name, user.getString("nickname"));
        assertEquals(store, user.getString("storeName"));
        // Pausing and resuming the main screen refreshes it; the nickname is awaited because the
        // label may change only after a request returns.
        main.pause().resume();
        waitFor(() -> name.equals(text(main.get(), R.id.tv_user_name)));
        assertEquals(store, text(main.get(), R.id.tv_user_from));

        // Reopened, the form holds the new store name, and saving another field keeps it.
        edit = start(EditClerkInfoActivity.class, null);
        assertEquals(store, text(edit, R.id.ed_user_shop_name));
        ((EditText) edit.findViewById(R.id.ed_user_bank_card_from)).setText("开户行" + name);
        ShadowToast.reset();
        edit.findViewById(R.id.btn_commit).performClick();
        waitForToast("修改信息成功");
        user = serverUser();
        // The bank field changed, and the store name saved before was kept rather than cleared.
        assertEquals("开户行" + name, user.getString("creditCardBank"));
        assertEquals(store, user.getString("storeName"));
    }

    @Test
    public void editInfoSendsOnlyWhatChanged() throws Exception {
        login(MINE, CLERK_PASSWORD);
        EditClerkInfoActivity edit = start(EditClerkInfoActivity.class, null);
        // Submitting an untouched form sends nothing: no progress dialog appears and the screen
        // stays open.
        edit.findViewById(R.id.btn_commit).performClick();
        assertNull("nothing to send", ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());

        // Only the brand changed: the store is sent empty, so the service neither renames it nor
        // files it under the new brand.
        String store = text(edit, R.id.ed_user_shop_name);
        // Picks whichever of the two brands the form does not show now, so the brand always
        // changes.
        String brand = "Citrine".equals(text(edit, R.id.ed_user_from)) ? "Dunes" : "Citrine";
        ((EditText) edit.findViewById(R.id.ed_user_from)).setText(brand);
        edit.findViewById(R.id.btn_commit).performClick();
        waitForToast("修改信息成功");
        JSONObject user = serverUser();
        assertEquals(brand, user.getString("brandName"));
        assertEquals(store, user.getString("storeName"));
        // The two ids belong to the two brand names in the seed file and are used to read that
        // brand's store list.
        String brandId = "Citrine".equals(brand) ? "3" : "4"; // seed.txt
        String stores = new String(served("client/brand/" + brandId + "/store.mapi"), "UTF-8");
        // The store is not listed under the new brand; the assertion message prints the whole list
        // when it fails.
        assertFalse(stores, stores.contains(store));

        // A clerk without a store edits the nickname; the empty address box is no change.
        ClerkApplication.getInstance().getAccountManager().getUser().setStore(null);
        // The form is opened after the store is removed, so it starts from the storeless user.
        edit = start(EditClerkInfoActivity.class, null);
        String name = "拾" + System.nanoTime();
        ((EditText) edit.findViewById(R.id.ed_user_name)).setText(name);
        ShadowToast.reset();
        edit.findViewById(R.id.btn_commit).performClick();
        waitForToast("修改信息成功");
        user = serverUser();
        assertEquals(name, user.getString("nickname"));
        // The nickname changed, and the server still holds the store name from before.
        assertEquals(store, user.getString("storeName"));
        // After the save, the local user reports that store name again.
        assertEquals(store, ClerkApplication.getInstance().getAccountManager().getUser().getStoreName());
    }

    /** Picks (or shoots) a new picture of one colour for a row; the file that is uploaded. */
    private static File replace(DataActivity data, int row, boolean camera, int color) throws Exception {
        // Taps the row, then the camera or gallery button in the chooser dialog; the activity it
        // launches is read back from the shadow and not run.
        data.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(camera ? R.id.btn_take_photo : R.id.btn_go_to_select)
                .performClick();
        Intent intent = shadowOf(data).getNextStartedActivity();
        if (camera) {
            // For the camera, the picture is written to the EXTRA_OUTPUT path the screen chose,
            // and an OK result with no data is returned.
            File shot = picture(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
            shadowOf(data).receiveResult(intent, Activity.RESULT_OK, null);
            return shot;
        }
        // For the gallery, the picture is written into the cache dir, named by its colour, and
        // returned as a one-path image_list extra.
        File picked = picture(new File(data.getCacheDir(), color + ".jpg"), color);
        shadowOf(data).receiveResult(intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list",
                new ArrayList<>(Collections.singletonList(picked.getPath()))));
        return picked;
    }

    @Test
    public void proofPhotosInEditModeAreSentAndLogOut() throws Exception {
        login(MINE, CLERK_PASSWORD);
        EditClerkInfoActivity edit = start(EditClerkInfoActivity.class, null);
        edit.findViewById(R.id.ll_go_to_data).performClick();
        DataActivity data = start(DataActivity.class, started(edit, DataActivity.class));
        // Replaces the photo in the second row, slot img2, from the gallery.
        File photo = replace(data, R.id.rl_add_work, false, 0xff00ff00);
        waitForToast("上传图片成功");

        // Leaving with an unsent change asks first, and the negative button keeps the screen open.
        data.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否放弃更改并退出？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(data.isFinishing());

        // Finishing in edit mode sends the proof, logs the clerk out and opens the login screen.
        data.findViewById(R.id.btn_finish).performClick();
        waitForToast("修改证明材料成功，请重新登录。");
        started(data, LoginActivity.class);
        assertFalse(ClerkApplication.getInstance().getAccountManager().isLogin());
        login(MINE, CLERK_PASSWORD);
        // After logging in again, the server's image2 is byte for byte the uploaded file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served(serverUser().getString("image2")));
    }

    @Test
    public void shotTakenWhileTheScreenWasRecreatedIsStillUploaded() throws Exception {
        // Built through a controller so the screen can be recreated while the camera is out.
        ActivityController<DataActivity> controller = Robolectric.buildActivity(DataActivity.class).setup();
        controller.get().findViewById(ROWS[2]).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        File shot = picture(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff305070);
        // Recreating replaces the instance that started the camera; the result goes to the new
        // one, which must still know the row and file the shot belongs to.
        DataActivity data = controller.recreate().get();
        shadowOf(data).receiveResult(intent, Activity.RESULT_OK, null);
        waitForToast("上传图片成功");
        data.findViewById(R.id.btn_finish).performClick();
        // Finishing here sets a result intent that holds each slot's served path; img3 belongs to
        // ROWS[2].
        assertArrayEquals(Files.readAllBytes(shot.toPath()), served(shadowOf(data).getResultIntent().getStringExtra("img3")));
    }

    @Test
    public void proofSlotFollowsTheRowForPickerAndCamera() throws Exception {
        // Round 0 fills all four rows from the gallery, round 1 from the camera.
        for (int round = 0; round < 2; round++) {
            DataActivity data = start(DataActivity.class, null);
            File[] files = new File[4];
            for (int i = 0; i < 4; i++) {
                // The green byte is 40*i+20*round, so round 1, row 2 gives 100 (0xff006400); every
                // file has its own colour, and a file placed in the wrong slot shows up in the
                // byte check.
                files[i] = replace(data, ROWS[i], round == 1, 0xff000000 | (40 * i + 20 * round) << 8);
            }
            // Toast counts are not reset between rounds, so round 1 waits for 8: its own 4 uploads
            // plus the first round's.
            final int uploads = 4 * (round + 1);
            waitFor(() -> ShadowToast.shownToastCount() == uploads);
            data.findViewById(R.id.btn_finish).performClick();
            Intent result = shadowOf(data).getResultIntent();
            for (int i = 0; i < 4; i++) {
                // Slot i+1 of the result must serve exactly the bytes written for row i.
                assertArrayEquals("slot " + i, Files.readAllBytes(files[i].toPath()),
                        served(result.getStringExtra("img" + (i + 1))));
            }
        }
    }
}
