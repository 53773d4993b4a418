/*
 * Shows a splash layout for two seconds, then opens the main screen if an account is logged in or
 * the login screen otherwise, and closes itself. When already logged in at start, it also begins
 * the chat login and a user-info query during the wait. The step is posted on the content view and
 * removed in onDestroy, so leaving early does not navigate.
 */
package com.ralmetor.dpxgclerk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.model.User;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.ralmetor.dpxgclerk.R;

import timber.log.Timber;

public class SplashActivity extends Activity {

    private AccountManager accountManager;
    private SharedPreferences preferences;
    /** The delayed step to the next screen; it is dropped when the splash is left before it runs. */
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        accountManager = ClerkApplication.getInstance().getAccountManager();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (accountManager.isLogin()) {

            User user = accountManager.getUser();
            Timber.d("login %s %s", accountManager.isLogin(), user);
            ClerkApplication.getInstance().getAccountManager().loginEMChat();
            accountManager.queryUserInfo(false, null);
        }
        // Login is checked again when the step runs, not taken from the check above, so the screen
        // chosen follows the state after the 2000 ms delay.
        findViewById(android.R.id.content).postDelayed(next = new Runnable() {
            @Override
            public void run() {
                if (accountManager.isLogin()) {
                    NavigationManager.navigateToMain(SplashActivity.this);
                } else {
                    NavigationManager.navigateToLogin(SplashActivity.this, false);
                }
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        findViewById(android.R.id.content).removeCallbacks(next);
        super.onDestroy();
    }
}
