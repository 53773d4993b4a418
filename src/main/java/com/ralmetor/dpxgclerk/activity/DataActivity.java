/*
 * Lets a clerk fill four document image slots, each with an ImageView, a ProgressBar and a server
 * path kept in a Holder. Tapping a slot opens a chooser for the camera or SelectPictureActivity,
 * and onActivityResult maps the returned request code to a slot index. uploadImageForIndex then
 * shows the local file at once, uploads it and stores the returned server path in that slot. On
 * finish the paths are either posted to the server, after which the user is logged out and sent to
 * login, or handed back to the caller as result extras, as the isEdit extra decides. The changed
 * flag, set by successful uploads, makes back navigation ask before discarding.
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.model.User;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.base.utils.Upload;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.ralmetor.dpxgclerk.image.SelectPictureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 资料
 */
public class DataActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Supplies the current user's saved image paths and the access token for the update request.
     */
    private AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
    private Picasso picasso;
    private AsyncHttpClient httpClient;
    /**
     * Four slots in fixed order: 0 work photo, 1 work, 2 work on, 3 work number, matching user
     * image1 to image4, extras img1 to img4 and params i1 to i4.
     */
    private Holder[] holders;
    /**
     * File the camera was told to write to; the capture result carries no path, so
     * onActivityResult reads it from here.
     */
    private String photoImagePath;
    /**
     * True once any upload has succeeded on this screen; init resets it after loading the saved
     * images.
     */
    private boolean changed;
    /**
     * Read from the isEdit intent extra; decides whether finishing posts to the server or returns
     * extras to the caller.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        // initView must run first, because init reads and fills the holders it creates.
        initView();
        init();
    }

    @Override
    protected int getActionBarLayoutId() {
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance, so its target file is kept for the new one.
        outState.putString("photoImagePath", photoImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoImagePath = savedInstanceState.getString("photoImagePath");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initView() {
        findViewById(R.id.rl_add_work_photo).setOnClickListener(this);
        findViewById(R.id.rl_add_work).setOnClickListener(this);
        findViewById(R.id.rl_add_work_on).setOnClickListener(this);
        findViewById(R.id.rl_add_work_number).setOnClickListener(this);
        findViewById(R.id.tv_work_photo_example).setOnClickListener(this);
        findViewById(R.id.tv_work_example).setOnClickListener(this);
        findViewById(R.id.tv_work_on_example).setOnClickListener(this);
        findViewById(R.id.tv_work_number_example).setOnClickListener(this);
        // Slots exist before init runs; image starts null, so an unset slot is skipped by
        // setImageInView and left out by finishEdit.
        holders = new Holder[4];
        for (int i = 0; i < 4; i++) {
            holders[i] = new Holder();
            holders[i].image = null;
        }
        holders[0].imageView = (ImageView) findViewById(R.id.iv_1);
        holders[1].imageView = (ImageView) findViewById(R.id.iv_2);
        holders[2].imageView = (ImageView) findViewById(R.id.iv_3);
        holders[3].imageView = (ImageView) findViewById(R.id.iv_4);
        holders[0].progress = (ProgressBar) findViewById(R.id.iv_progress_1);
        holders[1].progress = (ProgressBar) findViewById(R.id.iv_progress_2);
        holders[2].progress = (ProgressBar) findViewById(R.id.iv_progress_3);
        holders[3].progress = (ProgressBar) findViewById(R.id.iv_progress_4);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    private void init() {
        picasso = Picasso.with(this);
        httpClient = new AsyncHttpClient();
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // With no user, every slot stays empty and keeps the image set in the layout.
        User user = accountManager.getUser();
        if (user != null) {
            holders[0].image = user.getImage1();
            holders[1].image = user.getImage2();
            holders[2].image = user.getImage3();
            holders[3].image = user.getImage4();
        }
        for (int i = 0; i < 4; i++) {
            setImageInView(holders[i].image, holders[i].imageView, null, null);
        }
        // Reset last so that loading the saved images never counts as an edit.
        changed = false;
    }

    private void setImageInView(String imagePath, final ImageView imageView, Drawable placeHolder, final Callback callback) {
        // An empty path leaves the view untouched. Otherwise the relative server path is appended
        // to BASE_URL; on success the picture is fitted, on failure the add_image drawable is
        // shown centered, and the caller's callback, if given, hears either outcome.
        if (!TextUtils.isEmpty(imagePath)) {
            picasso.load(RequestUrl.BASE_URL + imagePath)
                    .placeholder(placeHolder)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            if (callback != null)
                                callback.onSuccess();
                        }

                        @Override
                        public void onError() {
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.add_image);
                            if (callback != null)
                                callback.onError();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_work_photo:
                goToSelectWorkPhoto();
                break;
            case R.id.tv_work_photo_example:
                showWorkPhoto();
                break;
            case R.id.rl_add_work:
                goToSelectWork();
                break;
            case R.id.tv_work_example:
                showWork();
                break;
            case R.id.rl_add_work_on:
                goToSelectWorkOn();
                break;
            case R.id.tv_work_on_example:
                showWorkOn();
                break;
            case R.id.rl_add_work_number:
                goToSelectWorkNumber();
                break;
            case R.id.tv_work_number_example:
                showWorkNumber();
                break;
            case R.id.btn_finish:
                finishEdit();
                break;
        }
    }

    /**
     * Sample dialogs: only the work-number slot shows the card sample, while the other three show
     * the same photo sample.
     */
    private void showWorkNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_show_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Picasso.with(this).load(R.drawable.example_work_card).into((ImageView) view.findViewById(R.id.iv_example));
        dialog.show();
    }

    private void showWorkOn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_show_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Picasso.with(this).load(R.drawable.example_work_photo).into((ImageView) view.findViewById(R.id.iv_example));
        dialog.show();
    }

    private void showWork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_show_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Picasso.with(this).load(R.drawable.example_work_photo).into((ImageView) view.findViewById(R.id.iv_example));
        dialog.show();
    }

    private void showWorkPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_show_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Picasso.with(this).load(R.drawable.example_work_photo).into((ImageView) view.findViewById(R.id.iv_example));
        dialog.show();
    }

    private void goToSelectWorkNumber() {
        showSelectImageDialog(RequestCode.REQUEST_SELECT_WORK_NUMBER);
    }

    private void goToSelectWorkOn() {
        showSelectImageDialog(RequestCode.REQUEST_SELECT_WORK_ON);
    }

    private void goToSelectWork() {
        showSelectImageDialog(RequestCode.REQUEST_SELECT_WORK);
    }

    private void goToSelectWorkPhoto() {
        showSelectImageDialog(RequestCode.REQUEST_SELECT_WORK_PHOTO);
    }

    /**
     * Uses the slot's own request code, so the picker's result lands in the image_list branch of
     * onActivityResult.
     */
    private void goToSelectImage(int requestCode) {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Offers camera, gallery or cancel for one slot; requestCode identifies the slot and is reused
     * by both the camera and the gallery path.
     */
    private void showSelectImageDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_select_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A random UUID name gives each capture its own file in the picture cache, so
                // successive captures do not share a file.
                photoImagePath = FileUtils.getPicCacheDir(DataActivity.this) + "photo_" + UUID.randomUUID();
                // With EXTRA_OUTPUT the camera writes the full image to this file instead of
                // returning it in the result.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoImagePath)));
                // Camera results come back as the slot's code plus 8, so each REQUEST_PHOTO
                // constant has to equal its REQUEST_SELECT partner plus 8 for the photo to reach
                // the right slot.
                startActivityForResult(intentFromCapture, requestCode + 8);

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_go_to_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectImage(requestCode);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored and leave the slot unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                List<String> paths = data.getStringArrayListExtra("image_list");
                String picPath;
                if (requestCode == RequestCode.REQUEST_SELECT_WORK_NUMBER) {
                    picPath = "file://" + paths.get(0);
                    uploadImageForIndex(picPath, 3);
                } else if (requestCode == RequestCode.REQUEST_SELECT_WORK_ON) {
                    picPath = "file://" + paths.get(0);
                    uploadImageForIndex(picPath, 2);
                } else if (requestCode == RequestCode.REQUEST_SELECT_WORK) {
                    picPath = "file://" + paths.get(0);
                    uploadImageForIndex(picPath, 1);
                } else if (requestCode == RequestCode.REQUEST_SELECT_WORK_PHOTO) {
                    picPath = "file://" + paths.get(0);
                    uploadImageForIndex(picPath, 0);
                }
            }
            // Camera results use the file chosen in showSelectImageDialog, which is read back from
            // the saved state if this activity was recreated in the meantime.
            if (requestCode == RequestCode.REQUEST_PHOTO_WORK_PHOTO) {
                uploadImageForIndex(photoImagePath, 0);
            } else if (requestCode == RequestCode.REQUEST_PHOTO_WORK) {
                uploadImageForIndex(photoImagePath, 1);
            } else if (requestCode == RequestCode.REQUEST_PHOTO_WORK_ON) {
                uploadImageForIndex(photoImagePath, 2);
            } else if (requestCode == RequestCode.REQUEST_PHOTO_WORK_NUMBER) {
                uploadImageForIndex(photoImagePath, 3);
            }
        }
    }

    private void uploadImageForIndex(final String path, int index) {
        if (index < 0 && index >= holders.length || TextUtils.isEmpty(path))
            return;

        // The local file is decoded first; if it cannot be decoded, the method returns without
        // showing or uploading anything.
        final Drawable drawable = getLocalPicture(path.replace("file://", ""));
        if (drawable != null) {
            final Holder holder = holders[index];
            // The local preview is shown right away, so the slot changes before the upload ends.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imageView.setImageDrawable(drawable);

            // Uploads the original file, not the downscaled preview; the listener receives the
            // server path of the stored copy.
            Upload.uploadByPath(RequestUrl.BASE_URL + "common/image", path.replace("file://", ""), new Upload.UploadListener() {
                @Override
                public void onSuccess(String picPath) {
                    if (holder != null) {
                        changed = true;
                        Toast.makeText(DataActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
                        holder.progress.setVisibility(View.GONE);
                        // Stores the server path that finishEdit later sends or returns. The local
                        // drawable serves as placeholder, so the slot keeps showing it while the
                        // server copy loads.
                        holder.image = picPath;
                        setImageInView(picPath, holder.imageView, drawable, null);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (holder != null) {
                        holder.progress.setVisibility(View.VISIBLE);
                        // Percent done, computed in long before the int cast: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        holder.progress.setProgress((int) (100 * bytesWritten / totalSize));
                    }
                }

                @Override
                public void onFailure(String err) {
                    super.onFailure(err);
                    // The slot keeps the local preview but its stored path is unchanged, so the
                    // earlier server image is the one that gets saved or returned.
                    holder.progress.setVisibility(View.GONE);
                    Toast.makeText(DataActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private Drawable getLocalPicture(String path) {
        // Builds a preview about 200 px tall: the first pass reads only the dimensions, and the
        // second decodes with a sample size taken from them.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        float height = 200f;
        if (opts.outHeight > height) {
            // Integer factor: an image 4000 px tall gives 4000 / 200 = 20, and the decoder may
            // round this down to a power of two. Images up to 200 px tall keep sample size 1.
            opts.inSampleSize = (int) (opts.outHeight / height);
        }
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);

        Drawable drawable;
        if (bmp != null) {
            Bitmap bm = null;
            ExifInterface exif = null;
            // A file whose EXIF data cannot be read is shown without rotation.
            try {
                exif = new ExifInterface(path);
            } catch (IOException ignored) {
            }

            if (exif != null) {
                // A missing tag reads as 0, and any value but the three rotations, mirrored ones
                // included, gives 0 degrees and no copy.
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                int degrees = 0;
                if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }

                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    // Rotates the whole bitmap with filtering; a turn of 90 or 270 degrees swaps
                    // width and height.
                    bm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                }
            }
            if (bm != null) {
                // The unrotated decode is freed only once a rotated copy exists.
                bmp.recycle();
                drawable = new BitmapDrawable(getResources(), bm);
            } else {
                drawable = new BitmapDrawable(getResources(), bmp);
            }
        } else {
            // A null result makes uploadImageForIndex skip the slot.
            drawable = null;
        }

        return drawable;
    }

    /**
     * In edit mode the paths go to the server. Otherwise empty slots are left out and the rest go
     * back to the caller as img1 to img4.
     */
    private void finishEdit() {
        if (isEdit) {
            renewUserInfo();
        } else {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(holders[0].image))
                intent.putExtra("img1", holders[0].image);
            if (!TextUtils.isEmpty(holders[1].image))
                intent.putExtra("img2", holders[1].image);
            if (!TextUtils.isEmpty(holders[2].image))
                intent.putExtra("img3", holders[2].image);
            if (!TextUtils.isEmpty(holders[3].image))
                intent.putExtra("img4", holders[3].image);
            setResult(RESULT_OK, intent);
        }
        // Runs as soon as the update request has been started, without waiting for its response.
        finish();
    }

    private void renewUserInfo() {
        String url = RequestUrl.BASE_URL + "api/assistant/user/update/material.mapi";
        RequestParams params = new RequestParams();
        // Empty slots are left out; the others are sent as i1 to i4 together with the account's
        // access token.
        if (!TextUtils.isEmpty(holders[0].image))
            params.put("i1", holders[0].image);
        if (!TextUtils.isEmpty(holders[1].image))
            params.put("i2", holders[1].image);
        if (!TextUtils.isEmpty(holders[2].image))
            params.put("i3", holders[2].image);
        if (!TextUtils.isEmpty(holders[3].image))
            params.put("i4", holders[3].image);

        params.put("access_token", accountManager.getAccessToken());
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only shows a message, and the session is left as it was.
                Log.e("onFailure", "" + responseString);
                Toast.makeText(DataActivity.this, "上传到服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("onSuccess", "" + responseString);
                // The cached user gets the new paths first, then the session is ended and the
                // login screen is opened, matching the message that asks the user to sign in
                // again.
                User user = accountManager.getUser();
                Toast.makeText(DataActivity.this, "修改证明材料成功，请重新登录。", Toast.LENGTH_SHORT).show();
                if (user != null) {
                    user.setImage1(holders[0].image);
                    user.setImage2(holders[1].image);
                    user.setImage3(holders[2].image);
                    user.setImage4(holders[3].image);
                }
                accountManager.logout();
                NavigationManager.navigateToLogin(DataActivity.this, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only a successful upload sets changed, so leaving without one needs no confirmation. A
        // confirmed exit finishes without setResult, so the caller gets RESULT_CANCELED and no
        // paths.
        if (changed) {
            new AlertDialog.Builder(this)
                    .setTitle("信息已经更改")
                    .setMessage("是否放弃更改并退出？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * One slot's views and its server image path; image stays null or empty until a saved or
     * uploaded path is set.
     */
    private class Holder {
        ProgressBar progress;
        ImageView imageView;
        String image;
    }
}
