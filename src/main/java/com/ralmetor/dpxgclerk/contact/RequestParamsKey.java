/*
 * Parameter names attached to network requests. Several are only one or two letters long, so the
 * constant name is the only readable label for them. Two different keys exist for a new password,
 * "n" and "newpassword", and a caller must use the one its endpoint reads.
 */
package com.ralmetor.dpxgclerk.contact;

public interface RequestParamsKey {
    String ACCESS_TOKEN = "access_token";
    String SEARCH = "s";
    String PHONE_NUMBER = "t";
    String PASSWORD = "password";
    String CODE = "code";
    String TYPE = "type";
    String IMAGE_PATH = "imagePath";
    String UUID = "uuid";
    String OLD_PASSWORD = "o";
    String EDIT_NEW_PASSWORD = "n";
    String USER_NAME = "username";
    String NICK_NAME = "nickname";
    String GENDER = "gender";
    String AGE = "age";
    String UPLOAD_FILE = "file";
    String ZONELIST = "zonelist";
    String NEW_PASSWORD = "newpassword";
    String IDS = "ids";
    String HAND_PICK ="handpick";
    String POSITION_SORT = "position_sort";
    String HOT_SORT = "hot";
    String INVITE_CODE = "in";
    String PAGE_NUMBER = "pageNumber";
    String ID = "id";
}
