/*
 * Sends an HTTP request that carries the stored access token as a bearer header, and hands the raw
 * response body, as a string, to an OldListener. Both callbacks, onFailure and onResponse, only
 * log and read the body on the thread that calls them. Listener calls are posted through a Handler
 * to the thread that built the request. A 401 status never reaches the listener; it opens the
 * login screen. Transport failures, body read errors and exceptions thrown by the listener itself
 * all end in onException.
 */
package com.ralmetor.dpxgclerk.http;

import android.os.Handler;

import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.NavigationManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import timber.log.Timber;

public class DpxgOldRequest extends BaseRequest {

    
    /**
     * Created with the object, so it binds to the Looper of the thread that constructs the
     * request; building one on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    /**
     * May stay null; results and errors are then only logged.
     */
    private OldListener listener;

    /**
     * The token is read once, here, so a token refreshed after construction is not picked up by
     * this instance.
     */
    public DpxgOldRequest(String url) {
        super(url);
        builder.header("Authorization",
                "Bearer " + ClerkApplication.getInstance().getAccountManager().getAccessToken());
    }

    public DpxgOldRequest setListener(OldListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        handlerException(e);
    }
    
    /**
     * Logs on the calling thread, then posts delivery so the listener only ever runs on the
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
                    // Reads and buffers the whole body on the callback thread, so the handler's
                    // thread never does network I/O.
                    final String responseString = response.body().string();
                    Timber.d("request response=%s \n body=%s", response, responseString);
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    // An exception from the listener is sent back as onException,
                                    // so one request can produce onResponse followed by
                                    // onException.
                                    listener.onResponse(responseString);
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

    public static interface OldListener {
        void onResponse(String result);

        void onException(final Exception e);
    }
}
