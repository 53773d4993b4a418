/*
 * Success screen that plays three heart animations at once and closes in two taps. The first tap
 * on button reveals rl_1, and a tap on rl_1 finishes the activity. Each heart has its own
 * Animation object and listener, so the one-time delay change applies to each heart separately.
 * The screen opts out of the base action bar.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.dpxgclerk.R;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field because onClick must make it visible; tapping it is the only way this screen
     * closes itself.
     */
    private View rl1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initView();
    }

    private void initView() {
        findViewById(R.id.button).setOnClickListener(this);

        rl1 = findViewById(R.id.rl_1);
        rl1.setOnClickListener(this);

        // Separate Animation instances per view, since each listener changes its own animation's
        // start offset and must not affect the others.
        final Animation heart1Anim = AnimationUtils.loadAnimation(this, R.anim.heart1);
        final Animation heart2Anim = AnimationUtils.loadAnimation(this, R.anim.heart2);
        final Animation heart3Anim = AnimationUtils.loadAnimation(this, R.anim.heart3);

        heart1Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // At the first repeat the start offset becomes 2000 ms, and the listener is
                // removed so this change is made only once.
                heart1Anim.setStartOffset(2000);
                heart1Anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        heart2Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                heart2Anim.setStartOffset(2000);
                heart2Anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        heart3Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                heart3Anim.setStartOffset(2000);
                heart3Anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // Started directly from initView during onCreate, so the hearts animate as soon as the
        // layout appears.
        findViewById(R.id.imageView6).startAnimation(heart1Anim);
        findViewById(R.id.imageView4).startAnimation(heart2Anim);
        findViewById(R.id.imageView3).startAnimation(heart3Anim);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The button only reveals rl1; it does not close the screen.
                rl1.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_1:
                finish();
                break;
        }
    }

    /**
     * Overrides the base hook to report that this screen has no action bar.
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
