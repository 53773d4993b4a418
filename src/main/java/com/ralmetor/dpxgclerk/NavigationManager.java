package com.ralmetor.dpxgclerk;

import android.content.Context;
import android.content.Intent;

import com.ralmetor.dpxgclerk.activity.LoginActivity;
import com.ralmetor.dpxgclerk.activity.MainActivity;

/**
 * Opens the main and the login screens.
 */
public class NavigationManager {

    public static void navigateToMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * sessionEnded (logout, expired token, changed password or proof photos) clears the stored
     * session and the whole task, so the login screen is left alone; it also allows a non-activity
     * context such as the application.
     */
    public static void navigateToLogin(Context context, boolean sessionEnded) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (sessionEnded) {
            ClerkApplication.getInstance().getAccountManager().logout();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}
