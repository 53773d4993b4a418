package com.ralmetor.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Support fragment that shows and dismisses a progress dialog over its activity.
 */
public class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(getActivity(), null, message, true, false);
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
}
