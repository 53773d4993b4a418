/*
 * Shows one image, loaded by Picasso from the "image_path" extra into the layout's ImageView,
 * under an action bar set up with a title and a back button that closes the screen.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.dpxgclerk.R;
import com.squareup.picasso.Picasso;

public class SingleImageActivity extends BaseActivity {
    private Picasso picasso;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picasso = Picasso.with(this);
        // The steps must run in this order: views can only be found after setContentView, and
        // initData loads into the imageView that initView finds.
        setContentView(R.layout.activity_single_image);
        initView();
        initData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ((TextView) actionBarView.findViewById(R.id.tv_actionbar_title)).setText("图片详情");
            actionBarView.findViewById(R.id.tv_actionbar_right_button).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imageView);
    }

    private void initData() {
        String imagePath = getIntent().getStringExtra("image_path");
        picasso.load(imagePath).into(imageView);
    }
}
