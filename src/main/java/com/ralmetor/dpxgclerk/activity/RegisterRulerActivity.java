/*
 * Reuses WebViewActivity's page and Back handling, but overrides both title and address with
 * constants, so intent extras are not read.
 */
package com.ralmetor.dpxgclerk.activity;

import com.ralmetor.dpxgclerk.contact.ActionBarTitles;
import com.ralmetor.dpxgclerk.contact.RequestUrl;

/**
 * The registration agreement page.
 */
public class RegisterRulerActivity extends WebViewActivity {

    @Override
    protected String getPageTitle() {
        return ActionBarTitles.REGISTER_RULER;
    }

    @Override
    protected String getPageUrl() {
        return RequestUrl.URL_REGISTER_RULER;
    }
}
