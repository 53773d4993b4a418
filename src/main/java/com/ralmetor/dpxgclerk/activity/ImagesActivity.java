/*
 * Shows the images of an Activity model passed in the intent as a swipeable full-screen pager,
 * opening at a requested page. onCreate prepares the shared Picasso instance, inflates the layout
 * and looks up the pager. initData then collects the non-empty image paths img1 to img9 in that
 * order and hands them to the adapter. The adapter builds one ImageView per path up front and
 * starts each download from RequestUrl.BASE_URL plus the path at construction. The same views are
 * reused as pages come and go.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.base.model.Activity;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面
 *
 */
public class ImagesActivity extends BaseActivity {

    private ViewPager viewPager;

    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initData runs, because the adapter constructor built there uses
        // picasso for every image.
        picasso = Picasso.with(this);

        setContentView(R.layout.activity_images);
        // initView has to come first: initData calls setAdapter and setCurrentItem on the pager
        // that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            View actionBarView = actionBar.getCustomView();
            ((TextView) actionBarView.findViewById(R.id.tv_actionbar_title)).setText("图片详情");
            // Hides the right-hand action bar button, so the bar shows only the title and the back
            // arrow, which closes the screen.
            actionBarView.findViewById(R.id.tv_actionbar_right_button).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void initData() {
        // initData expects the intent to carry this model under the "activity" key; the getters
        // below are called on it without a null check.
        Activity activity = (Activity) getIntent().getSerializableExtra("activity");
        // Empty or null paths are skipped, so pages are compacted: with only img1 and img3 set,
        // page 0 is img1 and page 1 is img3.
        List<String> images = new ArrayList<>();

        if (!TextUtils.isEmpty(activity.getImg1()))
            images.add(activity.getImg1());

        if (!TextUtils.isEmpty(activity.getImg2()))
            images.add(activity.getImg2());

        if (!TextUtils.isEmpty(activity.getImg3()))
            images.add(activity.getImg3());

        if (!TextUtils.isEmpty(activity.getImg4()))
            images.add(activity.getImg4());

        if (!TextUtils.isEmpty(activity.getImg5()))
            images.add(activity.getImg5());

        if (!TextUtils.isEmpty(activity.getImg6()))
            images.add(activity.getImg6());

        if (!TextUtils.isEmpty(activity.getImg7()))
            images.add(activity.getImg7());

        if (!TextUtils.isEmpty(activity.getImg8()))
            images.add(activity.getImg8());

        if (!TextUtils.isEmpty(activity.getImg9()))
            images.add(activity.getImg9());

        viewPager.setAdapter(new ImagesViewPagerAdapter(images));

        // Defaults to 0 and indexes the filtered list, not the imgN number; in the example above
        // img3 is position 1.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private class ImagesViewPagerAdapter extends PagerAdapter {

        /**
         * Holds one view per image for the adapter's whole life, and position i always maps to
         * views.get(i).
         */
        private List<View> views = new ArrayList<>();

        public ImagesViewPagerAdapter(List<String> images) {
            for (String path : images) {
                ImageView imageView = new ImageView(ImagesActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The load starts here for every image, not only for the visible page.
                picasso.load(RequestUrl.BASE_URL + path).into(imageView);
                views.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager and keeps it in the list, so a later
            // instantiateItem re-adds the same view with its image already loaded.
            container.removeView(views.get(position));
        }

        /**
         * Inserts the cached view at child index 0 and returns it as the key that isViewFromObject
         * compares against.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

    }
}
