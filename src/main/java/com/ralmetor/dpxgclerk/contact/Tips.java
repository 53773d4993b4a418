/*
 * Fixed user-facing messages for input validation failures, failed and successful operations, and
 * checks on activity start and end times. Each value is a literal shown to the user, so editing
 * one changes only the text and not any validation rule. The rules that decide when a message
 * appears, such as password length or date order, live with the callers that show the message.
 */
package com.ralmetor.dpxgclerk.contact;

public interface Tips {
    String WRONG_PHONE_NUMBER_CANT_BE_NULL = "手机号码不能为空";
    String WRONG_PHONE_NUMBER_LENGTH = "请输入正确的手机号码";
    String WRONG_CODE_CANT_BE_NULL = "验证码不能为空";
    String WRONG_CODE_LENGTH = "请输入正确的验证码";
    String WRONG_PASSWORD_CANT_BE_NULL = "密码不能为空";
    String ERR_REPORT = "举报失败";
    String ERR_REDIRECT = "收藏失败";
    String ERR_LOGIN = "登录失败";
    String ERR_GET_LOCATION = "定位失败";
    String ERR_FILE_NOT_EXIST = "文件不存在";
    String ERR_UPLOAD_FAILURE = "上传失败";
    String ERR_EDIT_PASSWORD = "修改密码失败";
    String ERR_NET_STATUS = "联网失败";
    String ERR_PASSWORD_LENGTH = "新密码长度应在6到16位之间";
    String ERR_PASSWORD_SAME = "新密码二次输入不一致";
    String ERR_PASSWORD_CANT_EQUALS = "新密码不能与原密码相同，请重新输入";
    String ERR_UN_REDIRECT = "取消收藏失败";
    String ERR_GET_CODE = "获取验证码失败";
    String SUCCESS_FOLLOW = "关注成功";
    String SUCCESS_REPORT = "举报成功";
    String SUCCESS_REDIRECT = "收藏成功";
    String SUCCESS_UN_REDIRECT = "取消收藏成功";
    String SUCCESS_LOGIN = "登录成功";
    String SUCCESS_EDIT_PASSWORD = "修改密码成功";
    String SUCCESS_GET_CODE = "获取验证码成功";
    String NEED_AGREE_REGISTER_RULER = "需要同意注册协议后才可注册";
    String SUCCESS_PUBLISH = "发送成功";
    String SELECT_START_TIME_FIRST = "请先选择活动开始时间";
    String START_TIME_AFTER_NOW = "活动开始时间要大于今天";
    String END_TIME_AFTER_START_TIME = "活动结束时间要大于活动开始时间";
}
