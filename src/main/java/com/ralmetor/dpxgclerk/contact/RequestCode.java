/*
 * Request codes for starting screens that return a result, so the handler can tell which request a
 * result answers. The values run from 0 through 24 with no repeats. A new code needs a value not
 * already listed, or two results could no longer be told apart.
 */
package com.ralmetor.dpxgclerk.contact;

public interface RequestCode {
    int REQUEST_EDIT_USER_NICK_NAME = 0;
    int REQUEST_EDIT_USER_AGE = 1;
    int REQUEST_EDIT_USER_GENDER = 2;

    int REQUEST_COMPLETE_USER_INFO = 3;
    int REQUEST_SELECT_IMAGE = 4;
    int REQUEST_REGISTER = 5;
    int REQUEST_EDIT_PASSWORD = 6;
    int REQUEST_FOLLOW_BRAND = 7;
    int REQUEST_EDIT_BRAND = 8;
    int REQUEST_TAKE_PHOTO = 9;

    int REQUEST_REGISTER_3 = 10;
    /**
     * Unlike its neighbours, this name has no REQUEST_ prefix; callers must use it exactly as
     * spelled.
     */
    int REGISTER_4 = 11;
    int REQUEST_EDIT_DATA = 12;

    int REQUEST_SELECT_WORK_NUMBER = 13;
    int REQUEST_SELECT_WORK_ON = 14;
    int REQUEST_SELECT_WORK = 15;
    int REQUEST_SELECT_WORK_PHOTO = 16;
    int REQUEST_SELECT_SHOP_NAME = 17;
    int REQUEST_SELECT_SHOP = 18;
    int REQUEST_CUT = 19;
    int REQUEST_CAMERA = 20;
    int REQUEST_PHOTO_WORK_NUMBER = 21;
    int REQUEST_PHOTO_WORK_ON = 22;

    int REQUEST_PHOTO_WORK = 23;
    int REQUEST_PHOTO_WORK_PHOTO = 24;
}
