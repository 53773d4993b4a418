package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.utils.BitmapUtils;
import com.ralmetor.base.utils.FileUtils;
import com.ralmetor.dpxgclerk.R;
import com.weimi.viewlib.photoview.CutImageView;

import java.io.FileNotFoundException;
import java.util.UUID;

public class CutActivity extends BaseActivity implements View.OnClickListener
{
    private CutImageView cutImageView;
    private String picPath;
    private final String ASPECT_RATIO_X = "aspect_ratio_x";
    private final String ASPECT_RATIO_Y = "aspect_ratio_y";
    private static final int ROTATE_NINETY_DEGREES = 90;
    private int mAspectRatioX;
    private int mAspectRatioY;
    /**
     * Read from the "cutHeight" extra, with a default of 144, and passed to the view before the
     * image loads.
     */
    private int cutHeight;
    private Bitmap croppedImage;

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
        bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
    }

    @Override
    protected boolean hasActionBar()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Because the layout is set in onStart rather than onCreate, the view is rebuilt and the
        // image is reloaded each time the activity becomes visible again.
        setContentView(R.layout.activity_cut);
        cutImageView = (CutImageView) findViewById(R.id.CutImageView);

        Intent i = this.getIntent();
        cutHeight = i.getIntExtra("cutHeight", 144);
        cutImageView.setCutHeight(cutHeight);
        picPath = i.getStringExtra("image_path");
        picPath = picPath.replace("file://", "");
        initView();

    }

    protected void initView()
    {
        try
        {
            Bitmap bitmap = BitmapUtils.getBitmapFromPath(picPath);
            // Scale images outside 500..1080 x 500..1920 uniformly toward that range
            if (bitmap.getHeight() < 500 || bitmap.getWidth() < 500 || bitmap.getHeight() > 1920 || bitmap.getWidth() > 1080){
                Matrix matrix = new Matrix();
                float scaleX = 1.0f;
                float scaleY = 1.0f;
                float h = (float)bitmap.getHeight();
                float w = (float)bitmap.getWidth();
                // For example, a 400x3000 image gives scaleY = 1920/3000 = 0.64 and scaleX =
                // 500/400 = 1.25.
                if(h < 500){
                    scaleY = 500.0f/h;
                }else if(h > 1920){
                    scaleY = 1920.0f/h;
                }
                if(w < 500){
                    scaleX = 500.0f/w;
                }else if(w > 1080){
                    scaleX = 1080.0f/w;
                }
                // The smaller factor is applied to both axes, which keeps the aspect ratio. In the
                // example above, 0.64 wins and the result is 256x1920, so when one side is too
                // small and the other too large, shrinking takes priority.
                if(scaleX < scaleY){
                    scaleY = scaleX;
                }else{
                    scaleX = scaleY;
                }
                matrix.postScale(scaleX, scaleY);
                // The final true enables filtering, which smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                cutImageView.setImageBitmap(bitmap);
            }
            // This line covers in-range images. For scaled images, it sets the same bitmap that
            // was just set.
            cutImageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // If the file is missing, a toast is shown and the activity finishes without setting a
            // result.
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

        findViewById(R.id.btn_cut).setOnClickListener(this);
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cut:
                String uriPath = null;
                croppedImage = cutImageView.getCutedBitmap();
                // The random UUID in the file name keeps repeated crops from overwriting one
                // another.
                uriPath = BitmapUtils.saveBitmap2file(croppedImage, FileUtils.getPicCacheDir(this) + "cut_tmp" + UUID.randomUUID() + ".jpg");

                // A null or empty return from saveBitmap2file counts as failure. The activity then
                // stays open so the user can try again.
                if (TextUtils.isEmpty(uriPath))
                {
                    Toast.makeText(this, "图片截取失败", Toast.LENGTH_SHORT).show();
                } else
                {
                    uriPath = "file://" + uriPath;
                    Intent returnData = new Intent();
                    returnData.putExtra("image_path", uriPath);
                    setResult(RESULT_OK, returnData);
                    finish();
                }
                break;
            default:
                break;
        }

    }


}
