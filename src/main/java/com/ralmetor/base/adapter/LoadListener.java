package com.ralmetor.base.adapter;

import java.util.List;

/**
 * Follows a list load; isRefresh tells a reload from the start from a further page.
 */
public interface LoadListener {
    void onLoadingStart(boolean isRefresh);

    void onLoadingSuccess(boolean isRefresh, List<Object> data);

    void onLoadingFailed(boolean isRefresh);
}
