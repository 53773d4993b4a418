package com.ralmetor.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.ralmetor.base.R;

/**
 * Activity with the window's action bar showing a custom view (getActionBarLayoutId()), or no
 * action bar when hasActionBar() is false. Progress dialogs come from the Toolbar base, whose
 * toolbar stays null here since these layouts have none.
 */
public class BaseActivity extends com.ralmetor.base.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (hasActionBar()) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(getActionBarLayoutId());
            initActionBar();
        } else {
            actionBar.hide();
        }
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected int getActionBarLayoutId() {
        return R.layout.actionbar_common;
    }

    /**
     * Shows the activity's title and makes the back icon call onBackPressed. Subclasses adjust the
     * custom view after calling this.
     */
    protected void initActionBar() {
        View view = getSupportActionBar().getCustomView();
        ((TextView) view.findViewById(R.id.tv_actionbar_title)).setText(getTitle());
        view.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
