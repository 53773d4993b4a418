package com.ralmetor.base.http;

/**
 * Receives a parsed response, or the exception that stopped the request.
 */
public interface Listener {
    void onResponse(HttpResponse response);

    void onException(Exception e);
}
