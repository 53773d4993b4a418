// Stand-in for the Easemob chat SDK (which can't be had here): one received text message held by
// the in-memory EMChatManager.
package com.easemob.chat;

public class EMMessage {
    private final String from;
    private final String text;
    private final long msgTime;

    EMMessage(String from, String text, long msgTime) {
        this.from = from;
        this.text = text;
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
