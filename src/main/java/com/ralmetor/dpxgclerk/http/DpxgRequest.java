/*
 * Sends an HTTP request that carries the stored access token as a bearer header, parses the JSON
 * body into an HttpResponse, and hands it to a Listener. The body is read and parsed on the thread
 * that calls onResponse. Only the finished object is posted through a Handler to the thread that
 * built the request. A 401 status never reaches the listener; it opens the login screen instead.
 * Transport failures, body read or parse errors and exceptions thrown by the listener all end in
 * onException.
 */
package com.ralmetor.dpxgclerk.http;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import timber.log.Timber;

public class DpxgRequest extends BaseRequest {

    /**
     * Bound to the Looper of the constructing thread; constructing the request on a thread without
     * a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * May stay null; results and errors are then only logged.
     */
    private Listener listener;

    /**
     * The token is captured once here; a later token refresh does not change this instance's
     * header.
     */
    public DpxgRequest(String url) {
        super(url);
        builder.header("Authorization",
                "Bearer " + ClerkApplication.getInstance().getAccountManager().getAccessToken());
    }

    /**
     * Maps the JSON body onto HttpResponse with fastjson; subclasses can override this to parse
     * differently. A malformed body throws, and that throw is caught in onResponse and sent to
     * onException.
     */
    protected HttpResponse parseResponse(String responseString) throws IOException {
        return JSONObject.parseObject(responseString, HttpResponse.class);
    }

    public DpxgRequest setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        handlerException(e);
    }

    /**
     * Logs on the calling thread, then posts so the listener's onException always runs on the
     * handler's thread.
     */
    private void handlerException(final Exception e){
        Timber.e(e, "request url=%s failed.", request.urlString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        switch (response.code()) {
            // An expired login never reaches the listener. The user is sent to the login screen
            // instead. The body is closed unread, which hands the connection back to the pool.
            case 401:
                response.body().close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NavigationManager.navigateToLogin(ClerkApplication.getInstance(), true);
                        ToastUtil.makeToast(ClerkApplication.getInstance(), "登录信息已过期，请重新登录。");
                    }
                });
                break;
            default:
                try {
                    String responseString = response.body().string();
                    Timber.d("request response=%s \n body=%s", response, responseString);
                    
                    // Parsing happens before the post, so a parse failure goes to onException and
                    // listener.onResponse is never called for it.
                    final HttpResponse httpResponse = parseResponse(responseString);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    // A throw here is turned into onException, so one request can
                                    // reach the listener twice.
                                    listener.onResponse(httpResponse);
                                } catch (Exception e) {
                                    handlerException(e);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    handlerException(e);
                }
                break;
        }
    }
}
