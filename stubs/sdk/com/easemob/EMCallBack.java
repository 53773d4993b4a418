// Stand-in for the Easemob chat SDK (which can't be had here): the result callback of
// com.easemob.chat.EMChatManager#login, called on the main thread.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);
}
