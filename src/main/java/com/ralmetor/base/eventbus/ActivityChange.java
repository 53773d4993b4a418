package com.ralmetor.base.eventbus;

/**
 * Posted when the clerk's activities changed (one added or deleted).
 */
public class ActivityChange {
}
