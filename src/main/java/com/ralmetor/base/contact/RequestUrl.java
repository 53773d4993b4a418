package com.ralmetor.base.contact;

/**
 * Server addresses shared by the apps. BASE_URL comes from the system property "dpxg.server" and
 * has no trailing slash; every other address is absolute.
 */
public interface RequestUrl {
    String BASE_URL = System.getProperty("dpxg.server", "http://127.0.0.1:8080");

    String URL_UPLOAD_FILE = BASE_URL + "/common/image";
    String URL_UPDATE_USER_INFO = BASE_URL + "/api/assistant/user/update/image.mapi";
    String URL_MYREPORT = BASE_URL + "/api/assistant/report.mapi";
    String URL_CLERK_ARTICLE_LIST = BASE_URL + "/api/assistant/article/list.mapi";
    String URL_GET_CATEGORY = BASE_URL + "/client/category.mapi";
    String URL_CREATE_ACTIVITY = BASE_URL + "/api/activity/create.mapi";
    String URL_PUBLISH_ACTIVITY = BASE_URL + "/api/activity/add.mapi";
    /**
     * Takes the activity's id through String.format.
     */
    String URL_DELETE_ACTIVITY = BASE_URL + "/api/%s/activity/remove.mapi";
}
