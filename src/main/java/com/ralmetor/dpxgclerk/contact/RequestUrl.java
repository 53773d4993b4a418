/*
 * Endpoint paths for the network layer, resolved against BASE_URL, which is the shared base
 * address with a slash appended. The registration agreement entry is a complete address and is
 * used without the base. Some relative paths begin with a slash and others do not, so joining them
 * depends on how the caller combines them.
 */
package com.ralmetor.dpxgclerk.contact;

/**
 * 请求地址
 */
public interface RequestUrl {
    String BASE_URL = com.ralmetor.base.contact.RequestUrl.BASE_URL + "/";
    String URL_LOGIN = "client/assistant/login.mapi";

    /**
     * The {id} segment is a placeholder that the caller fills in before the request is sent.
     */
    String URL_DELETE_ACTIVITY = "api/{id}/activity/remove.mapi";

    String URL_REGISTER_RULER = "http://www.agreement-host.example/agreement/agreement.html";

    String URL_FORGET_PASSWORD_1 = "client/assistant/fp/1.mapi";
    String URL_FORGET_PASSWORD_2 = "client/assistant/fp/2.mapi";

    String URL_REGESTER_1 = "/assistant/user/add/1.mapi";
    String URL_REGESTER_2 = "/assistant/user/add/2.mapi";
    String URL_USER_INFO = "/api/assistantinfo.mapi";


    String URL_UPLOAD_FILE = "common/image";

    String URL_EDIT_PASSWORD = "api/changePassword.mapi";

    String URL_PUBLISH_ACTIVITY = "api/activity/add.mapi";
    String URL_GET_MY_ACTIVITY = "api/activity/my.mapi";

}
