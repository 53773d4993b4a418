package com.ralmetor.base.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.base.model.User;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The clerk's session: the token and the user, kept in the SharedPreferences "account" (the user
 * as fastjson JSON). Answers are handled and listeners called on the main thread; a null listener
 * is allowed.
 */
public class AccountManager {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;
    private User user;

    public AccountManager(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        token = preferences.getString(KEY_TOKEN, null);
        String json = preferences.getString(KEY_USER, null);
        user = json == null ? null : JSON.parseObject(json, User.class);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(token);
    }

    public User getUser() {
        return user;
    }

    public String getAccessToken() {
        return token;
    }

    /**
     * Gets a token for phone and password. remember: true stores the token so it survives a
     * restart, false keeps it for this run only.
     */
    public void login(String phone, String password, final boolean remember,
            final LoginListener listener) {
        BaseRequest request = new AccountRequest(RequestUrl.BASE_URL + "/client/assistant/login.mapi", listener) {
            @Override
            ErrorReason handle(JSONObject json) {
                if (!json.getBooleanValue("result")) {
                    try {
                        return ErrorReason.valueOf(json.getString("error"));
                    } catch (RuntimeException e) {
                        return ErrorReason.SERVER_ERROR;
                    }
                }
                token = json.getString("value");
                preferences.edit().putString(KEY_TOKEN, remember ? token : null).apply();
                return null;
            }
        };
        request.setParam("t", phone);
        request.setParam("password", password);
        request.execute();
    }

    /**
     * Fetches and stores the user with the current token. loginEMChat: true also logs in to the
     * chat service once the user has arrived.
     */
    public void queryUserInfo(final boolean loginEMChat, LoginListener listener) {
        new AccountRequest(RequestUrl.BASE_URL + "/api/assistantinfo.mapi", listener) {
            {
                builder.header("Authorization", "Bearer " + token);
            }

            @Override
            ErrorReason handle(JSONObject json) {
                User fetched = json.getBooleanValue("result") ? json.getObject("data", User.class) : null;
                if (fetched == null) {
                    return ErrorReason.SERVER_ERROR;
                }
                user = fetched;
                preferences.edit().putString(KEY_USER, JSON.toJSONString(fetched)).apply();
                if (loginEMChat) {
                    loginEMChat();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Forgets token and user, here and in storage, and logs out of the chat service.
     */
    public void logout() {
        token = null;
        user = null;
        preferences.edit().clear().apply();
        EMChatManager.getInstance().logout();
    }

    /**
     * Logs in to the chat service as the user's id with the token; does nothing without a user.
     */
    public void loginEMChat() {
        if (user != null) {
            EMChatManager.getInstance().login(String.valueOf(user.getId()), token, null);
        }
    }

    /**
     * A request whose answer is handled on the main thread: handle() turns the JSON into null
     * (success) or an ErrorReason for the listener. A network failure is NETWORK_ERROR, an
     * unreadable answer SERVER_ERROR.
     */
    private abstract class AccountRequest extends BaseRequest {
        private final LoginListener listener;

        AccountRequest(String url, LoginListener listener) {
            super(url);
            this.listener = listener;
        }

        abstract ErrorReason handle(JSONObject json);

        @Override
        public void onFailure(Request request, IOException e) {
            finish(null);
        }

        @Override
        public void onResponse(Response response) {
            String body;
            try {
                body = response.body().string();
            } catch (IOException e) {
                body = null;
            }
            finish(body);
        }

        private void finish(final String body) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ErrorReason reason = ErrorReason.NETWORK_ERROR;
                    if (body != null) {
                        try {
                            reason = handle(JSON.parseObject(body));
                        } catch (RuntimeException e) {
                            reason = ErrorReason.SERVER_ERROR;
                        }
                    }
                    if (listener == null) {
                        return;
                    }
                    if (reason == null) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(reason);
                    }
                }
            });
        }
    }

    public interface LoginListener {
        void onSuccess();

        void onFailure(ErrorReason error);
    }

    public enum ErrorReason {
        PASSWORD_ERROR, USER_APPROVING, NETWORK_ERROR, SERVER_ERROR
    }
}
