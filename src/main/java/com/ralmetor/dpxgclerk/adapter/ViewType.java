/*
 * Kinds of list rows; ListAdapter uses each constant's ordinal as its integer view type.
 */
package com.ralmetor.dpxgclerk.adapter;

public enum ViewType {
    LOADING,
    LOAD_END,
    FOLLOW_EMPTY_VIEW,
    FOLLOW_ACTIVITY,
    ACTIVITY,
    ACTIVITY_PROMOTION,
    ACTIVITY_SINGLE_ITEM,
    USER,
    IMAGE_SELECT_PIC,
    SELECT,
    LABEL,
    UNKNOWN,
}
