/*
 * Debug settings screen that shows the debug flag, a log toggle and the distribution channel taken
 * from DeviceInfo. Switching debug flips the application flag, logs out and restarts the task at
 * the splash screen. Switching the log flag stores it in the default shared preferences under
 * KEY_SHOW_DEBUG_LOG and sets up Timber again.
 */
package com.ralmetor.dpxgclerk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.BaseApplication;
import com.ralmetor.base.common.DeviceInfo;
import com.ralmetor.base.view.SettingView;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;

public class DebugActivity extends BaseActivity {
    private SharedPreferences preferences;

    @InjectView(R.id.debug)
    SettingView debugView;
    @InjectView(R.id.channel)
    SettingView channelView;
    @InjectView(R.id.toggle_log)
    SettingView toggleLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ButterKnife.inject(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        debugView.setIndicatorOn(ClerkApplication.getInstance().isDebug());
        toggleLogView.setIndicatorOn(preferences.getBoolean("KEY_SHOW_DEBUG_LOG", false));
        channelView.setSubTitle(DeviceInfo.getInstance().channel);
    }

    @OnClick(R.id.debug)
    void debug() {
        boolean isDebug = BaseApplication.getInstance().isDebug();
        BaseApplication.getInstance().setDebug(!isDebug);
        debugView.setIndicatorOn(!isDebug);

        // Logging out and clearing the task drops the session and every screen opened under the
        // old mode, and the app starts again at the splash screen.
        ClerkApplication.getInstance().getAccountManager().logout();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.toggle_log)
    void toggle() {
        boolean showDebugLog = preferences.getBoolean("KEY_SHOW_DEBUG_LOG", false);

        preferences.edit().putBoolean("KEY_SHOW_DEBUG_LOG", !showDebugLog).apply();
        toggleLogView.setIndicatorOn(!showDebugLog);

        // Called after apply(), which updates the in-memory preferences at once, so any read of
        // the flag during this call already sees the new value.
        BaseApplication.getInstance().initTimber();
    }

}
