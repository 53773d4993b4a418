/*
 * Lets the user pick a gallery image or take a photo, shows it in a zoomable view under a crop
 * overlay, and on submit writes the crop to a JPEG file and uploads it, returning the server path
 * to the caller as "image_url". onCreate reads the "image_source" extra and launches the picker or
 * the camera. onActivityResult hands the returned image to init, which decodes it, fixes its
 * rotation and fits it to the view. saveUploadCroppedImage then runs saveOutput and
 * Upload.uploadByPath. The captured-image file is shared: the camera writes into it, and the crop
 * later overwrites it before the upload.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.base.utils.BitmapUtils;
import com.ralmetor.base.utils.Upload;
import com.ralmetor.dpxgclerk.R;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.IGetImageBounds;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class SelectImageActivity extends BaseActivity {
    /**
     * getBitmap uses this side length in pixels to choose a power-of-two downsample factor.
     */
    private final int IMAGE_MAX_SIZE = 1024;

    /**
     * These are the values of the "image_source" extra. Any other value, including the -1 used
     * when the extra is missing, finishes the activity at once.
     */
    public static final int SOURCE_PICK_GALLERY = 1;
    public static final int SOURCE_TAKE_PICTURE = 2;

    public static final String TEMP_IMAGE_FILE_NAME = "temp_image.jpg";
    public static final String TEMP_IMAGE_CAPTURED_FILE_NAME = "temp_image_captured.jpg";

    @InjectView(R.id.edit_image_area)
    FrameLayout editImageArea;
    @InjectView(R.id.submit)
    TextView submitView;

    /**
     * These codes are passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_GALLERY = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;

    private File tempImagePath;
    /**
     * The camera writes its photo to this path and saveOutput later writes the crop to it, so each
     * capture or crop replaces the previous file.
     */
    private File tempCapturedImagePath;
    private PhotoView mImageView;
    private CropOverlayView mCropOverlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        ButterKnife.inject(this);

        // These are fixed names, so every run reuses the same two paths, and nothing is created on
        // disk here.
        tempImagePath = createTempImageFile();
        tempCapturedImagePath = createTempCapturedImageFile();

        mImageView = (PhotoView) findViewById(R.id.iv_photo);
        mCropOverlayView = (CropOverlayView) findViewById(R.id.crop_overlay);
        // PhotoView reads the crop rectangle from the overlay through this callback whenever it
        // needs image bounds.
        mImageView.setImageBoundsListener(new IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return mCropOverlayView.getImageBounds();
            }
        });

        int source = getIntent().getIntExtra("image_source", -1);
        switch (source) {
            case SOURCE_PICK_GALLERY:
                pickImage();
                break;
            case SOURCE_TAKE_PICTURE:
                takePic();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * For the camera, BitmapUtils rotates the captured file and returns the path of the result,
     * which is then decoded. For the gallery, the image is decoded first and rotated only when
     * getRotation reports a non-zero angle.
     */
    private void init(Uri mImageUri, boolean fromCamera) {
        Bitmap bitmap = null;
        if (fromCamera) {
            String rotated = BitmapUtils.disposeRotationPicture(mImageUri.getPath(), this);
            bitmap = getBitmap(Uri.fromFile(new File(rotated)));
        } else {
            bitmap = getBitmap(mImageUri);
            int rotation = BitmapUtils.getRotation(this, mImageUri);
            if (rotation != 0) {
                bitmap = BitmapUtils.getRotatedBitmap(bitmap, rotation);
            }
        }
        // An image that cannot be decoded leaves nothing to crop, as a failed pick does.
        if (bitmap == null) {
            finish();
            return;
        }
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // All zoom levels are multiples of the fit scale. For example, a minScale of 0.5 gives a
        // medium scale of 1.0 and a maximum of 1.5, and the image starts at 0.5.
        float minScale = mImageView.setMinimumScaleToFit(drawable);
        Rect displayRect = mCropOverlayView.getImageBounds();
        Timber.d("%s %s %s %s", displayRect.top, displayRect.bottom, displayRect.left, displayRect.right);
        mImageView.setMaximumScale(3 * minScale);
        mImageView.setMediumScale(2 * minScale);
        mImageView.setScale(minScale);
        mImageView.setImageDrawable(drawable);
    }

    private void takePic() {
        // EXTRA_OUTPUT makes the camera write the full image to tempCapturedImagePath, which
        // onActivityResult then reads instead of the intent data.
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            mImageCaptureUri = Uri.fromFile(tempCapturedImagePath);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Timber.e("Can't take picture", e);
            Toast.makeText(this, "Can't take picture", Toast.LENGTH_LONG).show();
        }
    }

    private void pickImage() {
        // The chooser offers every app that answers GET_CONTENT for any image type.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "选择图片");
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No image source available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture closes the activity without setting a result, so the caller
        // gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_GALLERY) {
            Timber.d("REQUEST_CODE_PICK_GALLERY data=%s", data.getData());
            // For a gallery pick, the chosen image comes back as the content Uri in the intent
            // data.
            init(data.getData(), false);
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            Timber.d("REQUEST_CODE_TAKE_PICTURE data=%s", data);
            // The camera result reads the fixed output file. The intent data may be null when
            // EXTRA_OUTPUT is used, so it is only logged.
            init(Uri.fromFile(new File(tempCapturedImagePath.getPath())), true);
        }
    }

    /**
     * Uses the external storage root when it is mounted and the app cache directory otherwise.
     * Only the path is built here.
     */
    private File createTempImageFile() {
        File imageFile;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            imageFile = new File(Environment.getExternalStorageDirectory(), TEMP_IMAGE_FILE_NAME);
        } else {
            imageFile = new File(getCacheDir(), TEMP_IMAGE_FILE_NAME);
        }
        return imageFile;
    }

    /**
     * Makes the same storage choice as createTempImageFile, but for the captured-image name.
     */
    private File createTempCapturedImageFile() {
        File imageFile;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            imageFile = new File(Environment.getExternalStorageDirectory(), TEMP_IMAGE_CAPTURED_FILE_NAME);
        } else {
            imageFile = new File(getCacheDir(), TEMP_IMAGE_CAPTURED_FILE_NAME);
        }
        return imageFile;
    }


    /**
     * The submit tap saves the crop and uploads the same file. Only onSuccess closes the screen
     * and returns a result, while a failure leaves the user on it to try again.
     */
    @OnClick(R.id.submit)
    void saveUploadCroppedImage() {
        // Blocks repeated taps while an upload runs; onFinish, onFailure and a failed save enable
        // it again.
        submitView.setEnabled(false);
        boolean saved = saveOutput();
        if (saved) {
            Upload.uploadByPath(RequestUrl.URL_UPLOAD_FILE, tempCapturedImagePath.getPath(), new Upload.UploadListener() {
                @Override
                public void onStart() {
                    Timber.d("onStart");
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    Timber.d("onProgress %s %s", currentBytes, totalBytes);
                    // Gives the percentage rounded to a whole number but kept as a float. For
                    // example, 512 of 2048 bytes gives 25.0, shown as "25.0%".
                    float p = Math.round(100.0F * currentBytes / totalBytes);
                    submitView.setText(String.format("上传中（ %s%% ）", p));
                }

                @Override
                public void onFinish() {
                    Timber.d("onFinish");
                    submitView.setText("确定");
                    submitView.setEnabled(true);
                }

                @Override
                public void onFailure(String err) {
                    Timber.d("onFailure %s", err);
                    submitView.setEnabled(true);
                    submitView.setText("确定");
                    ToastUtil.makeToast(SelectImageActivity.this, "上传失败，请重试");
                }

                @Override
                public void onSuccess(String picPath) {
                    Timber.d("onSuccess %s", picPath);
                    Intent intent = new Intent();
                    intent.putExtra("image_url", picPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            submitView.setEnabled(true);
            Toast.makeText(this, "Unable to save Image into your device.", Toast.LENGTH_LONG).show();
        }
    }

    // Writes the cropped image into the temporary capture file.
    private boolean saveOutput() {
        Bitmap croppedImage = mImageView.getCroppedImage();

        Uri mSaveUri = Uri.fromFile(tempCapturedImagePath);

        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                // ContentResolver also opens file Uris, so the JPEG goes straight into the temp
                // file and truncates the camera image that was there.
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                // JPEG quality 90 out of 100. Nothing written counts as a failure.
                if (outputStream == null || !croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                    return false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // Runs on every exit from the try, including the early false returns, so the
                // stream is closed whether or not the write succeeded.
                closeSilently(outputStream);
            }

            // Frees the cropped bitmap's pixels once they are on disk, since it is not read again.
            croppedImage.recycle();

            return true;
        } else {
            Timber.e("not defined image url");
        }
        return false;
    }

    /**
     * A null is ignored and any Throwable from close is swallowed, so closing never changes what
     * saveOutput returns.
     */
    public void closeSilently(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Decodes the image behind the given uri, downsampled by a power of two
     * so that it stays around IMAGE_MAX_SIZE.
     *
     * @param uri: image uri
     * @return : the decoded bitmap, or null on failure
     */
    private Bitmap getBitmap(Uri uri) {
        // Decodes in two passes over two separately opened streams. The first reads only the
        // dimensions and the second decodes the pixels at the chosen sample size. Any exception is
        // logged and yields null, which init treats as a reason to finish.
        try {
            ContentResolver mContentResolver = getContentResolver();
            InputStream in = mContentResolver.openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            // The bounds pass consumes the stream, so the pixel pass opens a new one.
            in.close();

            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // Rounds log2(longest side / 1024) to a power of two. For example, 3000x2000 gives
                // log2(2.93) ≈ 1.55, which rounds to 2, so the scale is 4 and the decode is
                // 750x500, while 1500 px gives a scale of 2. Images with both sides at 1024 or
                // less keep a scale of 1.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = scale;
            in = mContentResolver.openInputStream(uri);
            Bitmap mBitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();

            return mBitmap;

        } catch (IOException e) {
            Timber.e(e, "");
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return null;
    }
}
