/*
 * Collects the key names used to put values into and read values out of Intent extras passed
 * between screens. Both sides must use the same constant so a value stored under one key is found
 * again. Each value here is distinct, so two extras never overwrite each other within one Intent.
 * Some pairs differ only by a trailing letter, such as WEEK_MONEY and WEEK_MONEYS or SHOP and
 * SHOPS.
 */
package com.ralmetor.dpxgclerk.contact;

public interface IntentExtra {

    String STRING_INPUT = "string_input";
    String ACTIVITY = "activity";
    String POSITION = "position";
    String IMAGE_PATH = "image_path";
    String UUID = "uuid";
    String LOCATION = "location";
    String USER_BANK_CARD_FROM = "user_bank_card_from";
    String USER_BANK_CARD_NUMBER = "user_bank_card_number";
    String WEEK_MONEY = "week_money";
    String SHOP = "shop";
    String USER_FROM = "user_from";
    String PHONE_NUMBER = "phone_number";
    String PASSWORD = "password";
    String AUTHOR = "author";
    String SHOPS = "shops";
    String AGE = "age";
    String GENDER = "gender";
    String CODE = "code";
    String ICON_PATH = "icon_path";
    String NICK_NAME = "nickname";
    String USER_NAME = "user_name";
    String USER_ID = "user_id";
    String BRAND = "brand";
    String CITY_CODE = "city_code";
    String AREA_CODE = "area_code";
    String IS_REGISTER = "is_register";
    String SHOP_ADDRESS = "shop_address";
    String SHOP_NAME = "shop_name";
    String image_list = "image_list";
    String BRAND_ID = "brand_id";
    String USER_REAL_NAME = "user_real_name";
    String INVITE_CODE = "invite_code";
    String WEEK_MONEYS = "week_moneys";
}
