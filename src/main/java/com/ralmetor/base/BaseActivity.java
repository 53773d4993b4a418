package com.ralmetor.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * AppCompat activity whose layout's Toolbar (id "toolbar") becomes the support action bar with a
 * back arrow; also shows and dismisses a progress dialog.
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    private ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Set after setSupportActionBar, which installs its own navigation listener.
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void showProgressDialog() {
        showProgressDialog("请稍候...");
    }

    /**
     * Replaces any dialog already shown; the user cannot cancel it.
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    /**
     * Safe to call when no dialog is shown.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
