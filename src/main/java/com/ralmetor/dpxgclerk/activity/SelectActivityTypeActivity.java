/*
 * Lets the user choose whether to create a single-item activity or a promotion activity. Each
 * choice opens the matching screen and finishes this one, so Back skips this chooser. The close
 * button just finishes.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.dpxgclerk.R;

/**
 * 选择活动类型(单品活动, 促销活动)
 */
public class SelectActivityTypeActivity extends BaseActivity {

    /**
     * The generated injector assigns these fields by name, so renaming them needs matching injector
     * code.
     */
    @InjectView(R.id.add_single_item)
    View addSingleItemView;

    @InjectView(R.id.add_promotion)
    View addPromotionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_activity_type);
        // Must run after setContentView, because the injector looks the views up in the content
        // that was just set.
        ButterKnife.inject(this);
    }

    @OnClick(R.id.add_single_item)
    void addSingleItem() {
        Intent i = new Intent(this, AddSingleItemActivity.class);
        startActivity(i);
        // Finishing right after startActivity takes this chooser off the back stack.
        finish();
    }

    @OnClick(R.id.add_promotion)
    void addPromotion() {
        Intent i = new Intent(this, AddPromotionActivity.class);
        startActivity(i);
        finish();
    }

    @OnClick(R.id.close)
    void close() {
        finish();
    }
}
