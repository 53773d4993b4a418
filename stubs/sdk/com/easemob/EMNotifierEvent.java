// Stand-in for the Easemob chat SDK (which can't be had here): an event that the in-memory
// com.easemob.chat.EMChatManager hands to its listeners.
package com.easemob;

public class EMNotifierEvent {

    /** The kinds of event the stand-in chat manager sends. */
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventConversationListChanged
    }

    private final Event event;

    public EMNotifierEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
