package com.ralmetor.base.eventbus;

/**
 * Posted with the new total of unread chat messages.
 */
public class UnReadMessageChange {
    public final int count;

    public UnReadMessageChange(int count) {
        this.count = count;
    }
}
