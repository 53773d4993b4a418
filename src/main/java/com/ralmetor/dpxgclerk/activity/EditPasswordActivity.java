/*
 * Lets the signed-in clerk change the password. The submit view, bound by ButterKnife, runs
 * checkInput and then posts the old and new passwords with the access token. A true result sends
 * the user to the login screen; otherwise the server's message is shown, with one known message
 * replaced by a local text. The forgotten-password link opens ForgetPasswordActivity.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.contact.RequestCode;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edOldPassword;
    private EditText edNewPassword;
    private EditText edConfirmPassword;
    private TextView tvForgetPassword;
    /**
     * Taken from the application in the constructor, before onCreate, and read only to supply the
     * access token for the change request.
     */
    private AccountManager accountManager;
    private AsyncHttpClient httpClient;

    public EditPasswordActivity(){
        accountManager = ClerkApplication.getInstance().getAccountManager();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new AsyncHttpClient();

        setContentView(R.layout.activity_edit_password);
        // Must follow setContentView, because the injector looks up the submit view in the layout
        // and would not find it before the content is set.
        ButterKnife.inject(this);
        initView();

    }
    private void initView() {
        edOldPassword  = (EditText) findViewById(R.id.ed_old_password);
        edNewPassword = (EditText) findViewById(R.id.ed_new_password);
        edConfirmPassword = (EditText) findViewById(R.id.ed_confirm_password);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(this);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.submit)void submit(){
        boolean isOK = checkInput();
        if(isOK){
            final String oldPassword = edOldPassword.getText().toString();
            final String newPassword = edNewPassword.getText().toString();
            RequestParams params = new RequestParams();
            params.put("o",oldPassword);
            params.put("n",newPassword);
            params.put("access_token",accountManager.getAccessToken());
            // Each branch of both callbacks dismisses this dialog, so it closes whether the
            // request succeeds or fails.
            showProgressDialog();
            httpClient.post(RequestUrl.BASE_URL+"api/changePassword.mapi", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    dismissProgressDialog();
                    // String.valueOf turns a null body into the text null for the log.
                    Log.e("onFailure",String.valueOf(responseString));
                    Toast.makeText(EditPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String responseString) {
                    Log.e("onSuccess",responseString);
                    JSONObject object = JSON.parseObject(responseString);
                    boolean isSuccess = object.getBooleanValue("result");
                    if(isSuccess){
                        dismissProgressDialog();
                        // After a successful change the user goes to the login screen instead of
                        // back to the previous one.
                        NavigationManager.navigateToLogin(EditPasswordActivity.this, true);
                    }else{
                        dismissProgressDialog();
                        String msg = object.getString("msg");
                        // The server's English message for a wrong old password is matched exactly
                        // and replaced by a local text; any other message is shown as received.
                        if(msg.equals("The old password is not valid.")){
                            Toast.makeText(EditPasswordActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(EditPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


        }
    }

    /**
     * Rules, in order: both new-password fields non-empty, equal to each other, 6 to 16 characters
     * long, and different from the old password. Each failure shows its own toast and returns
     * false. Example: new and confirm both "abc12" pass the equality check and then fail on length
     * 5; an empty field gets the same length message. The old-password field is only compared,
     * never checked for emptiness.
     */
    private boolean checkInput() {
        boolean isOK = false;
        final String newPassword = edNewPassword.getText().toString();
        final String confirmPassword = edConfirmPassword.getText().toString();

        if(!TextUtils.isEmpty(newPassword)&&!TextUtils.isEmpty(confirmPassword)){
            if(!newPassword.equals(confirmPassword)){
                Toast.makeText(this, "新密码二次输入不一致", Toast.LENGTH_SHORT).show();
            }else if(newPassword.length()>16||newPassword.length()<6){
                Toast.makeText(this,"新密码长度应在6到16位之间", Toast.LENGTH_SHORT).show();

            }else{
                String oldPassword = edOldPassword.getText().toString();
                if(oldPassword.equals(newPassword)){
                    Toast.makeText(this, "新密码不能与原密码相同，请重新输入", Toast.LENGTH_SHORT).show();
                }else{
                    isOK = true;
                }
            }
        }else{
            Toast.makeText(this,"新密码长度应在6到16位之间", Toast.LENGTH_SHORT).show();
        }

        return isOK;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget_password:
                goForForgetPassword();
                break;
        }
    }

    private void goForForgetPassword() {
        Intent i = new Intent(EditPasswordActivity.this,ForgetPasswordActivity.class);
        // This activity does not read the result.
        startActivityForResult(i, RequestCode.REQUEST_EDIT_PASSWORD);
    }
}
