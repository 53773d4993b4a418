/*
 * Shows the clerk's profile page: avatar, name and store, earnings figures, and entries for
 * editing details and password, the invite code, update checks, logout and a hidden debug screen.
 * onCreateView finds the views and sets a global update-check listener that onDestroyView clears.
 * Each onResume reloads the user, from the account manager or from the server when none is held,
 * and the earnings report. The report fills moneys and lastWeekMoney, which onClick hands to other
 * screens. A new avatar is picked in SelectImageActivity, and its returned path is sent to the
 * user-info endpoint before a thumbnail is shown.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.common.CircleTransform;
import com.ralmetor.base.common.DeviceInfo;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.model.User;
import com.ralmetor.base.model.WeekMoney;
import com.ralmetor.base.util.DisplayUtil;
import com.ralmetor.base.util.ImageUtils;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.base.view.SettingView;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.activity.AllCountActivity;
import com.ralmetor.dpxgclerk.activity.DebugActivity;
import com.ralmetor.dpxgclerk.activity.EditClerkInfoActivity;
import com.ralmetor.dpxgclerk.activity.EditPasswordActivity;
import com.ralmetor.dpxgclerk.activity.InviteCodeActivity;
import com.ralmetor.dpxgclerk.activity.SelectImageActivity;
import com.ralmetor.dpxgclerk.activity.ThisWeekCountActivity;
import com.ralmetor.dpxgclerk.http.DpxgOldRequest;
import com.squareup.picasso.Picasso;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvThisWeekCount;
    private TextView tvAllCount;
    private View tvEditUserInfo;
    private View tvEditPassword;
    private TextView tvUserName;
    private TextView tvUserFrom;
    private ImageView ivUserIcon;
    private SettingView about;

    // select from camera or sdcard
    private String[] PIC_MODE = new String[]{"拍照", "相册"};

    /**
     * Tags the image-picker launch so onActivityResult can tell its result apart.
     */
    private static final int REQUEST_CODE_GET_IMAGE = 0;
    /**
     * Kept from the report's second entry; stays null until a report with two or more entries
     * arrives.
     */
    private WeekMoney lastWeekMoney;
    /**
     * Set to the report entry flagged as this week, if any.
     */
    private WeekMoney thisWeekMoney;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied against
        // container.
        View rootView = View.inflate(getActivity(), R.layout.fragment_user, null);
        initView(rootView);
        // init creates the Picasso instance that initUserInfo and updateIcon use, so it must run
        // before onResume.
        init();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The update listener is set on UmengUpdateAgent itself and refers to this fragment, so it
        // is cleared once the view is gone.
        UmengUpdateAgent.setUpdateListener(null);
    }

    private void initView(View rootView) {

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 does nothing; any other status, including answers to the check started
                // in onClick, shows the no-update toast.
                switch (updateStatus) {
                    case 0: // has update
                        break;
                    default:
                        Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        tvThisWeekCount = (TextView) rootView.findViewById(R.id.tv_count_this_week);
        tvAllCount = (TextView) rootView.findViewById(R.id.tv_count_all);
        tvEditUserInfo = rootView.findViewById(R.id.tv_edit_user_info);
        tvEditPassword = rootView.findViewById(R.id.tv_edit_password);
        rootView.findViewById(R.id.rl_share_invite_code).setOnClickListener(this);
        tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        tvUserFrom = (TextView) rootView.findViewById(R.id.tv_user_from);
        about = (SettingView) rootView.findViewById(R.id.about);
        ivUserIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
        tvEditUserInfo.setOnClickListener(this);
        tvEditPassword.setOnClickListener(this);
        rootView.findViewById(R.id.btn_quit).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_icon).setOnClickListener(this);
        rootView.findViewById(R.id.check_update).setOnClickListener(this);
        rootView.findViewById(R.id.last_week_award).setOnClickListener(this);
        rootView.findViewById(R.id.all_time_award).setOnClickListener(this);
        about.setSubTitle(DeviceInfo.getInstance().versionName);

        ((SettingView) rootView.findViewById(R.id.about))
                .setOnClickListener(new View.OnClickListener() {
                    // Tap counter for the hidden debug entry, kept per listener.
                    int aboutClicked;

                    @Override
                    public void onClick(View v) {
                        // Taps one to five each raise the count and schedule a reset to 0 one
                        // second later; a sixth tap with the count at 5 opens DebugActivity. The
                        // first tap's reset clears the count a second later, so all six taps must
                        // come within about a second.
                        if (aboutClicked < 5) {
                            aboutClicked++;
                            about.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aboutClicked = 0;
                                }
                            }, 1000);
                        } else {
                            Intent intent = new Intent(getActivity(), DebugActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void init() {
        picasso = Picasso.with(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both reload on every resume, so changes made in the screens opened from here show up on
        // return.
        getUserInfo();
        getUserMoneyInfo();
    }

    private void getUserInfo() {
        // With no user held, the account manager is asked to query it; a failure is ignored and
        // the views keep their current text.
        if (accountManager.getUser() == null) {
            ClerkApplication.getInstance().getAccountManager().queryUserInfo(true, new AccountManager.LoginListener() {
                @Override
                public void onSuccess() {
                    initUserInfo();
                }

                @Override
                public void onFailure(AccountManager.ErrorReason error) {

                }
            });
        }else{
            initUserInfo();
        }
    }

    private void initUserInfo() {
        // Expects a non-null user; the image is fitted to the view once it is measured and cropped
        // to a circle.
        picasso.load(accountManager.getUser().getImage()).centerInside().fit()
                .transform(new CircleTransform()).into(ivUserIcon);
        // Any exception while setting name or store is only printed, leaving the earlier text.
        try {
            tvUserName.setText(accountManager.getUser().getNickname());
            tvUserFrom.setText(accountManager.getUser().getStoreName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserMoneyInfo() {
        DpxgOldRequest request = new DpxgOldRequest(RequestUrl.URL_MYREPORT);
        request.setListener(new DpxgOldRequest.OldListener() {

            @Override
            public void onResponse(String responseString) {
                Log.e("onSuccess", "" + responseString);
                // Cleared first so a reload on resume replaces the weeks instead of appending them
                // again.
                moneys.clear();
                JSONObject object = JSON.parseObject(responseString);
                // The weeks are the array under the response's object key; each is parsed into a
                // WeekMoney.
                JSONArray array = JSON.parseArray(object.getString("object"));
                for (int i = 0; i < array.size(); i++) {
                    WeekMoney weekMoney = JSONObject
                            .parseObject(array.getString(i), WeekMoney.class);
                    moneys.add(weekMoney);
                    // The second entry is kept as lastWeekMoney and its total goes into
                    // tvThisWeekCount with two decimals, e.g. 12.5 shows as 12.50.
                    if (i == 1) {
                        lastWeekMoney = weekMoney;
                        DecimalFormat df = new DecimalFormat("0.00");
                        tvThisWeekCount.setText(df.format(weekMoney.getTotal()));
                    }
                }
                // Runs only after moneys holds the whole report.
                getThisWeekInfo();
            }

            @Override
            public void onException(Exception e) {

            }
        });
        request.execute();

    }

    private void getThisWeekInfo() {
        // Every entry flagged as this week is handled, so with several the last one wins; with
        // none, the all-time figure is not updated.
        for (WeekMoney w : moneys) {
            if (w.isThisWeek()) {
                thisWeekMoney = w;
                showThisWeekInfo(w);
            }
        }
    }

    /**
     * Adds up the total of every entry in moneys as a float and shows it with two decimals: weeks
     * of 10.5 and 20 show 30.50.
     */
    private void showThisWeekInfo(WeekMoney w) {

        DecimalFormat df = new DecimalFormat("0.00");
        float allTime = 0;
        for (WeekMoney weekMoney : moneys) {
            allTime += weekMoney.getTotal();
        }
        tvAllCount.setText(df.format(allTime));
    }

    /**
     * Filled by the report response and read by the totals and by the all-time entry, which passes
     * the list as it stands at the tap.
     */
    ArrayList<WeekMoney> moneys = new ArrayList<>();
    /**
     * Read at construction, so the application instance must exist before this fragment is
     * created.
     */
    private AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();
    private Picasso picasso;


    @Override
    public void onClick(View v) {
        // Cases that act on their own leave intent null, so the startActivity below is skipped.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_user_icon:
                goToSelectImage();
                break;
            case R.id.last_week_award:
                // Until a report has given a second entry, the tap does nothing.
                if (lastWeekMoney != null) {
                    intent = new Intent(getActivity(), ThisWeekCountActivity.class);
                    intent.putExtra("week_money", lastWeekMoney);
                }
                break;
            case R.id.all_time_award:
                intent = new Intent(getActivity(), AllCountActivity.class);
                intent.putExtra("week_moneys", moneys);
                break;
            case R.id.tv_edit_user_info:
                intent = new Intent(getActivity(), EditClerkInfoActivity.class);
                break;
            case R.id.tv_edit_password:
                intent = new Intent(getActivity(), EditPasswordActivity.class);
                break;
            case R.id.rl_share_invite_code:
                // A user flagged as rejected only gets a toast; the early return skips the launch
                // below.
                if (accountManager.getUser().isReject()) {
                    Toast.makeText(getActivity(), R.string.user_approving_tip, Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    intent = new Intent(getActivity(), InviteCodeActivity.class);
                }
                break;
            case R.id.check_update:
                // The outcome reaches the update listener set in initView.
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            case R.id.btn_quit:
                // Finishing the host activity after opening login takes it off the back stack.
                ClerkApplication.getInstance().getAccountManager().logout();
                NavigationManager.navigateToLogin(getActivity(), true);
                getActivity().finish();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    private void goToSelectImage() {
        new AlertDialog.Builder(getActivity(), R.style.DpxgTheme_AlertDialog).setTitle("选择图片")
                .setItems(PIC_MODE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), SelectImageActivity.class);
                        // which follows PIC_MODE's order: 0 is the camera entry, 1 the album
                        // entry.
                        if (which == 0) {
                            i.putExtra("image_source", SelectImageActivity.SOURCE_TAKE_PICTURE);
                        } else if (which == 1) {
                            i.putExtra("image_source", SelectImageActivity.SOURCE_PICK_GALLERY);
                        }
                        // The result comes back to onActivityResult under REQUEST_CODE_GET_IMAGE.
                        startActivityForResult(i, REQUEST_CODE_GET_IMAGE);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored; on success data is expected to carry the
        // image_url extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GET_IMAGE) {
            String imgUrl = data.getStringExtra("image_url");
            updateIcon(imgUrl);
        }
    }

    private void updateIcon(final String picPath) {
        DpxgOldRequest dpxgRequest = new DpxgOldRequest(RequestUrl.URL_UPDATE_USER_INFO);
        // The picked path is sent as imagePath; after success the same path builds both the cached
        // and the displayed addresses.
        dpxgRequest.setParam("imagePath", picPath);
        dpxgRequest.setListener(new DpxgOldRequest.OldListener() {

            @Override
            public void onResponse(String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                // getBooleanValue gives false when result is missing, which is handled like a
                // failed update.
                boolean isResulted = jsonObject.getBooleanValue("result");
                if (isResulted) {
                    Toast.makeText(getActivity(), "头像上传成功", Toast.LENGTH_SHORT).show();
                    User user = accountManager.getUser();
                    // A thumbnail URL sized to 64 dp on each side, converted to pixels for this
                    // display.
                    String picString = ImageUtils
                            .generateThumbnailUrlForQiniu(picPath,
                                    DisplayUtil.dip2px(64, getContext()),
                                    DisplayUtil.dip2px(64, getContext()));
                    // The cached user keeps the full address, as user info gives it; only the
                    // displayed avatar uses the 64 dp thumbnail URL.
                    user.setImage(RequestUrl.BASE_URL + "/" + picPath);
                    // Resized to the same pixel size and cropped to a circle, matching the avatar
                    // drawn in initUserInfo.
                    picasso.load(picString).resize(DisplayUtil.dip2px(64, getContext()),
                            DisplayUtil.dip2px(64, getContext()))
                            .transform(new CircleTransform()).into(ivUserIcon);
                } else {
                    ToastUtil.makeNetworkErrorToast(getContext());
                }
            }

            @Override
            public void onException(Exception e) {
                // On a network failure the avatar and the cached user stay as they were.
                ToastUtil.makeNetworkErrorToast(getContext());
            }
        });
        dpxgRequest.execute();
    }


}
