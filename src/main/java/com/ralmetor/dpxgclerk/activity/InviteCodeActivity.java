/*
 * On creation, reads the current user from the application's account manager and puts its invite
 * code into the single text view. The value is not refreshed afterwards.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;

/**
 * Shows the logged-in clerk's invite code, which new clerks enter when they register.
 */
public class InviteCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        setTitle("邀请码");
        ((TextView) findViewById(R.id.tv_invite_code)).setText(
                ClerkApplication.getInstance().getAccountManager().getUser().getInviteCode());
    }
}
