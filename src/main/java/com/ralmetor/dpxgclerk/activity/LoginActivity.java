/*
 * Login screen that checks that both fields are filled in, then signs in through the application's
 * shared AccountManager in two stages: login, then a user-info query. Only when both stages
 * succeed does it open the main screen and close itself. A failure at either stage hides the
 * progress dialog and shows a toast chosen from the error reason. The other two links open the
 * forgot-password and registration screens without closing this one.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.ralmetor.dpxgclerk.R;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edUserAccount;
    private EditText edUserPassWord;

    /**
     * Taken in a field initializer, so ClerkApplication's instance must already exist when this
     * activity is constructed.
     */
    private AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        edUserAccount = (EditText) findViewById(R.id.ed_user_account);
        edUserPassWord = (EditText) findViewById(R.id.ed_user_password);

        TextView btnLogin = (TextView) findViewById(R.id.btn_login);
        TextView btnRegister = (TextView) findViewById(R.id.btn_register);
        TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the three views wired in initView; clicks from any other id are
        // ignored.
        switch (view.getId()) {
            case R.id.tv_forget_password:
                doForgetPassword();
                break;

            case R.id.btn_login:
                login();
                break;

            case R.id.btn_register:
                doRegister();
                break;
        }
    }

    private void doForgetPassword() {
        Intent i = new Intent(this, ForgetPasswordActivity.class);
        startActivity(i);
    }

    private void doRegister() {
        Intent i = new Intent(this, Register1Activity.class);
        startActivity(i);
    }

    /**
     * The progress dialog is shown once and dismissed on each of the three terminal paths:
     * user-info success, user-info failure and login failure.
     */
    private void login() {
        if (checkInput()) {
            // The text is passed as typed, without trimming; checkInput has already ensured
            // neither field is empty.
            String userAccount = edUserAccount.getText().toString();
            String password = edUserPassWord.getText().toString();

            showProgressDialog();

            accountManager.login(userAccount, password, true,
                    new AccountManager.LoginListener() {
                        @Override
                        public void onSuccess() {
                            // Runs only after a successful login. A failure here is reported with
                            // the same login-failure toast as a failed login.
                            accountManager.queryUserInfo(true, new AccountManager.LoginListener() {
                                @Override
                                public void onSuccess() {
                                    dismissProgressDialog();
                                    NavigationManager.navigateToMain(LoginActivity.this);
                                    finish();
                                }

                                @Override
                                public void onFailure(AccountManager.ErrorReason error) {
                                    Timber.d(error.toString());
                                    dismissProgressDialog();
                                    makeErrorToast(error);
                                }
                            });
                        }

                        @Override
                        public void onFailure(AccountManager.ErrorReason error) {
                            Timber.d(error.toString());
                            dismissProgressDialog();
                            makeErrorToast(error);
                        }
                    }
            );
        }
    }

    /**
     * Any reason other than the two listed cases keeps the generic failure message.
     */
    private void makeErrorToast(AccountManager.ErrorReason error) {
        String message = "登陆失败";
        switch (error) {
            case USER_APPROVING:
                message = "用户审批中，请稍后重试";
                break;
            case PASSWORD_ERROR:
                message = "登录失败，用户名或者密码错误";
                break;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean checkInput() {
        // TextUtils.isEmpty only checks for null or zero length, so input made only of spaces
        // passes this check.
        return !TextUtils.isEmpty(edUserAccount.getText()) && !TextUtils.isEmpty(edUserPassWord.getText());
    }
}
