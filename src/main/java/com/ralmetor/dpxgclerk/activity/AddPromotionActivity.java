/*
 * Runs a two-page form for creating a promotion in a ViewPager, with the info fragment on page 0
 * and the image fragment on page 1. Next moves to the image page only after the info fragment's
 * checkData passes, back steps toward page 0 or finishes, and setButton swaps the visible buttons
 * after each such move. Once checkImage passes, preview and submit both read the two fragments'
 * data. submit sends it as one DpxgRequest, guarded by the submitting flag, and on success posts
 * ActivityChange on the application event bus and closes the screen.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.eventbus.ActivityChange;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.fragment.AddPromotionImageFragment;
import com.ralmetor.dpxgclerk.fragment.AddPromotionInfoFragment;
import com.ralmetor.dpxgclerk.http.DpxgRequest;

import java.util.List;

import timber.log.Timber;

public class AddPromotionActivity extends BaseActivity {

    @InjectView(R.id.root) View root;
    @InjectView(R.id.viewpager) ViewPager viewPager;
    @InjectView(R.id.next) TextView next;
    @InjectView(R.id.submit) TextView submit;
    @InjectView(R.id.preview) TextView preview;
    /**
     * The fragments are kept as fields so that preview() and submit() can read their data
     * directly. The adapter hands out these same instances, or after a restore the ones the
     * fragment manager kept, which then take their place.
     */
    private AddPromotionInfoFragment addPromotionInfoFragment = new AddPromotionInfoFragment();
    private AddPromotionImageFragment addImageFragment = AddPromotionImageFragment.newInstance("添加活动图片");
    /**
     * True from the moment a request is sent until it fails or throws, so repeated taps on submit
     * send nothing more. On success it stays set because the activity finishes.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_single_item);
        ButterKnife.inject(this);

        // getItem serves the fragments held in the fields. getCount is 2, so only positions 0 and
        // 1 are asked for and the null default is not returned.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment baseFragment = null;
                switch (position) {
                    case 0:
                        baseFragment = addPromotionInfoFragment;
                        break;
                    case 1:
                        baseFragment = addImageFragment;
                        break;
                }
                return baseFragment;
            }
            @Override
            public int getCount() {
                return 2;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem reuses a fragment the fragment manager already holds for
                // this position and calls getItem only when there is none. Every position other
                // than 0 is cast as the image page, which matches the count of 2.
                Object fragment = super.instantiateItem(container, position);
                if (position == 0) {
                    addPromotionInfoFragment = (AddPromotionInfoFragment) fragment;
                } else {
                    addImageFragment = (AddPromotionImageFragment) fragment;
                }
                return fragment;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Hides the soft keyboard on each page change, so a keyboard opened on the info
                // page does not stay over the image page.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(adapter);
    }

    @OnClick(R.id.next)
    void next() {
        if (viewPager.getCurrentItem() == 0) {
            // The move depends on checkData, so invalid input keeps the user on page 0 with that
            // page's buttons.
            if (addPromotionInfoFragment.checkData()) {
                viewPager.setCurrentItem(1);
            }
        } else if (viewPager.getCurrentItem() == 1) {
            // There is no page 2 while getCount is 2, and ViewPager clamps the index to the last
            // page, so page 1 stays showing.
            viewPager.setCurrentItem(2);
        }
        setButton(viewPager.getCurrentItem());
    }

    /**
     * Visibility is set only for pages 0 and 1, and any other position leaves the buttons as they
     * are. INVISIBLE keeps each hidden button's space in the layout.
     */
    private void setButton(int position) {
        switch (position) {
            case 0:
                next.setVisibility(View.VISIBLE);
                submit.setVisibility(View.INVISIBLE);
                preview.setVisibility(View.INVISIBLE);
                break;
            case 1:
                next.setVisibility(View.INVISIBLE);
                submit.setVisibility(View.VISIBLE);
                preview.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles both the system back key and the back view. Page 0 closes the screen, page 1 returns
     * to page 0, and any other page goes to page 1.
     */
    @Override
    @OnClick(R.id.back)
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            finish();
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
        setButton(viewPager.getCurrentItem());
    }

    @OnClick(R.id.preview)
    public void preview() {
        // Nothing opens until checkImage passes; the first section 1 image then becomes the
        // preview picture.
        if (addImageFragment.checkImage()) {
            String title = addPromotionInfoFragment.getInfo();
            String desc = addPromotionInfoFragment.getComment();
            int type = addPromotionInfoFragment.getArea();
            String time = addPromotionInfoFragment.getEndDate();
            List<String> images = addImageFragment.getSection1Images();
            String img = images.get(0);

            // An area of 0 picks the first label and any other value picks the second. The end
            // date gets a suffix, and an empty string fills the argument after it.
            PreviewActivity.newInstance(this, title, desc, type==0?"店内活动":"商场促销", time + "截止", "", img);
        }
    }

    @OnClick(R.id.submit)
    public void submit() {
        // The flag is checked before checkImage, so a tap during a pending request does not run
        // validation again.
        if (!submitting) {
            if (addImageFragment.checkImage()) {
                submitting = true;
                showProgressDialog();
                String title = addPromotionInfoFragment.getInfo();
                String desc = addPromotionInfoFragment.getComment();
                int type = addPromotionInfoFragment.getArea();
                String from = addPromotionInfoFragment.getStartDate();
                String to = addPromotionInfoFragment.getEndDate();
                DpxgRequest dpxgRequest = new DpxgRequest(RequestUrl.URL_CREATE_ACTIVITY);
                for (int i=0;i<addImageFragment.getSection1Images().size();i++) {
                    String str = addImageFragment.getSection1Images().get(i);
                    // index stays 1 on every pass, so each section 1 image is set under the key
                    // img1.
                    int index = 1;
                    dpxgRequest.setParam("img"+index,str);
                }
                // Section 2 keys start at img2 and section 3 keys start at img4. Section 3 takes no
                // images on this screen (its limit is 0), so section 2 may use img2 to img9.
                for (int i=0;i<addImageFragment.getSection2Images().size();i++) {
                    String str = addImageFragment.getSection2Images().get(i);
                    // For example, the first section 2 image becomes img2 and the second becomes
                    // img3.
                    int index = i+2;
                    dpxgRequest.setParam("img"+index,str);
                }
                for (int i=0;i<addImageFragment.getSection3Images().size();i++) {
                    String str = addImageFragment.getSection3Images().get(i);
                    int index = i+4;
                    dpxgRequest.setParam("img"+index,str);
                }
                // The area chosen on the info page is sent as scope, so area 1 becomes "1".
                dpxgRequest.setParam("scope",String.valueOf(type));
                dpxgRequest.setParam("title", title);
                dpxgRequest.setParam("detail",desc);
                dpxgRequest.setParam("from",from);
                dpxgRequest.setParam("to",to);
                // type is fixed at 4 here, while the single-item screen sends 3 to the same URL.
                dpxgRequest.setParam("type","4");
                dpxgRequest.setListener(new Listener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        // On success the event is posted before finish. The flag and dialog are
                        // left as they are because the screen closes.
                        if (httpResponse.isResult()) {
                            ClerkApplication.getInstance().getEventBus().post(new ActivityChange());
                            finish();
                        } else {
                            Timber.e("add activity error.");
                            ToastUtil.makeToast(getApplicationContext(), "添加活动失败，请重试");
                            submitting = false;
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        submitting = false;
                        Timber.e("get all category error.", e);
                        ToastUtil.makeToast(getApplicationContext(), "添加活动失败，请重试");
                        dismissProgressDialog();
                    }
                });
                dpxgRequest.execute();
            }
        }
    }
}
