/*
 * Final sign-up step: it takes the fields gathered earlier from intent extras, gets up to four
 * image paths back from DataActivity, and posts them all in one form request. initData fills the
 * text fields in onCreate. Tapping iv_go_to_data starts DataActivity for a result, and
 * onActivityResult stores the returned paths. btn_finish checks that the first image exists, then
 * calls register(). The progress dialog shown before the request is dismissed in the handler's
 * onFinish, and a confirmed success dialog returns RESULT_OK to the caller.
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.base.activity.BaseActivity;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 注册 4
 */
public class Register4Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate, before any button can reach register(), and shared by every request
     * this screen makes.
     */
    private AsyncHttpClient httpClient;

    /**
     * Filled only by initData from intent extras; a key the caller did not supply leaves its field
     * null.
     */
    private String phoneNumber; // 手机号码
    private String inviteCode; // 邀请码
    private String passWord; // 登录密码
    private String uuid;
    private String userName; // 昵称
    private String userRealName; // 真实姓名
    private String userBankCardNumber; // 银行卡号
    private String userBankCardFrom; // 开户行
    private String userIconPath; // 头像路径
    private String userFrom; // 所属品牌
    private String cityCode; // 城市邮编
    private String areaCode;//区的邮编
    private String shopName; // 所属门店
    private String address; // 所属门店地址

    /**
     * Paths returned by DataActivity under img1 to img4; they stay null until a RESULT_OK result
     * arrives, and only i1Path must be set before submitting.
     */
    private String i1Path;
    private String i2Path;
    private String i3Path;
    private String i4Path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new AsyncHttpClient();
        setContentView(R.layout.activity_register4);

        initView();

        initData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ((TextView) actionBarView.findViewById(R.id.tv_actionbar_title)).setText("注册");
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
        findViewById(R.id.iv_go_to_data).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    private void initData() {
        // Each key here must match the key the launching screen used, or the field silently stays
        // null.
        phoneNumber = getIntent().getStringExtra("phone_number");
        inviteCode = getIntent().getStringExtra("invite_code");
        passWord = getIntent().getStringExtra("password");
        uuid = getIntent().getStringExtra("uuid");
        userName = getIntent().getStringExtra("user_name");
        userRealName = getIntent().getStringExtra("user_real_name");
        userBankCardNumber = getIntent().getStringExtra("user_bank_card_number");
        userBankCardFrom = getIntent().getStringExtra("user_bank_card_from");
        userIconPath = getIntent().getStringExtra("icon_path");
        userFrom = getIntent().getStringExtra("user_from");
        cityCode = getIntent().getStringExtra("city_code");
        areaCode = getIntent().getStringExtra("area_code");
        shopName = getIntent().getStringExtra("shop_name");
        address = getIntent().getStringExtra("shop_address");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_to_data:
                Intent i = new Intent(this, DataActivity.class);
                // The result comes back in onActivityResult, which acts on any RESULT_OK
                // regardless of this request code.
                startActivityForResult(i, RequestCode.REQUEST_EDIT_DATA);
                break;
            case R.id.btn_finish:
                // Only the first image is mandatory, so one picture is enough to submit and the
                // other three may be empty.
                if (TextUtils.isEmpty(i1Path)) {
                    Toast.makeText(this, "请上传工作照", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the request starts; onFinish dismisses it whether the post
                    // succeeds or fails.
                    showProgressDialog();
                    register();
                }
                break;
        }
    }

    private void register() {
        String url = RequestUrl.BASE_URL + "assistant/user/add/3.mapi";
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        // Keys are the server's field names: t carries the phone number, in the invite code, and
        // cardOwner the real name.
        params.put("t", phoneNumber);
        params.put("in", inviteCode);
        params.put("password", passWord);
        params.put("nickname", userName);
        params.put("cardNumber", userBankCardNumber);
        params.put("cardOwner", userRealName);
        params.put("cardBank", userBankCardFrom);
        params.put("imagePath", userIconPath);
        params.put("brandname", userFrom);
        params.put("zoneid", areaCode);
        params.put("store", shopName);
        params.put("address", address);
        // Each image key is added only when its path is non-empty, so images not chosen are left
        // out of the form rather than sent blank. The values are path strings, not file contents.
        if (!TextUtils.isEmpty(i1Path)) {
            params.put("i1", i1Path);
        }
        if (!TextUtils.isEmpty(i2Path)) {
            params.put("i2", i2Path);
        }
        if (!TextUtils.isEmpty(i3Path)) {
            params.put("i3", i3Path);
        }
        if (!TextUtils.isEmpty(i4Path)) {
            params.put("i4", i4Path);
        }
        // The post is asynchronous, so onClick returns at once and the outcome is handled only in
        // these callbacks.
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the status code is logged; the screen stays open, so the user can tap
                // finish again to retry.
                Log.e("onFailure", String.valueOf(statusCode));
                Toast.makeText(Register4Activity.this, "注册失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any response routed to onSuccess counts as success; the body is logged but never
                // inspected.
                Log.e("onSuccess", responseString);
                AlertDialog.Builder b = new AlertDialog.Builder(Register4Activity.this);
                b.setTitle("注册成功").setMessage("请等待注册结果，稍后重新登录").setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller gets RESULT_OK with no data intent, and only after the user
                        // dismisses the dialog.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                b.create().show();
            }

            @Override
            public void onFinish() {
                // Runs after both onSuccess and onFailure, so this one dismiss covers both
                // outcomes.
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return keeps the earlier paths. A RESULT_OK return replaces all four, and
        // any missing img extra becomes null.
        if (resultCode == Activity.RESULT_OK) {
            i1Path = data.getStringExtra("img1");
            i2Path = data.getStringExtra("img2");
            i3Path = data.getStringExtra("img3");
            i4Path = data.getStringExtra("img4");
        }
    }
}
