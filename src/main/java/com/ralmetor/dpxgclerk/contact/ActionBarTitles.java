/*
 * User-facing action bar titles, kept in one place as string constants.
 */
package com.ralmetor.dpxgclerk.contact;

public interface ActionBarTitles {
    String PICTURES = "图片详情";
    String REGISTER = "注册";
    String REGISTER_RULER = "注册协议";
}
