// Stand-in for the Easemob chat SDK (which can't be had here): the listener that
// com.easemob.chat.EMChatManager calls, on the main thread, for the events it was registered for.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
