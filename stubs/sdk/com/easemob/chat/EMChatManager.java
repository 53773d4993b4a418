// Stand-in for the Easemob chat SDK (which can't be had here): an in-memory chat manager. It keeps
// one conversation per other user for the current session (a login as another user or a logout
// starts a new, empty one; messages may arrive before any login), and tells the
// listeners registered for an event about it on the main thread. receiveMessage(from, text,
// offline) is how a run or a test delivers an incoming message the way the chat service would.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<EMEventListener, List<Event>> listeners =
            new LinkedHashMap<EMEventListener, List<Event>>();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private String user;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerEventListener(EMEventListener listener, Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Starts the session of the given user; the callback (may be null) runs on the main thread. */
    public void login(String user, String password, final EMCallBack callback) {
        final boolean ok = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
        if (ok && !user.equals(this.user)) {
            endSession(user);
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onError(1, "empty user or password");
                    }
                }
            });
        }
    }

    /** Ends the session and forgets its conversations. */
    public void logout() {
        endSession(null);
    }

    private void endSession(String newUser) {
        boolean changed;
        synchronized (this) {
            user = newUser;
            changed = !conversations.isEmpty();
            conversations.clear();
        }
        if (changed) {
            notifyListeners(Event.EventConversationListChanged);
        }
    }

    /** A copy of the conversations, keyed by the other user's name. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(conversations);
    }

    /**
     * Delivers a text message from the given user as the chat service would: it is added unread to
     * that user's conversation (created if new), then the listeners of EventOfflineMessage or
     * EventNewMessage, and of EventConversationListChanged for a new conversation, are called on
     * the main thread. Any thread may call this.
     */
    public void receiveMessage(String from, String text, boolean offline) {
        boolean created;
        synchronized (this) {
            EMConversation conversation = conversations.get(from);
            created = conversation == null;
            if (created) {
                conversation = new EMConversation(from);
                conversations.put(from, conversation);
            }
            conversation.add(new EMMessage(from, text, System.currentTimeMillis()));
        }
        notifyListeners(offline ? Event.EventOfflineMessage : Event.EventNewMessage);
        if (created) {
            notifyListeners(Event.EventConversationListChanged);
        }
    }

    private void notifyListeners(final Event event) {
        post(new Runnable() {
            @Override
            public void run() {
                List<EMEventListener> targets = new ArrayList<EMEventListener>();
                synchronized (EMChatManager.this) {
                    for (Map.Entry<EMEventListener, List<Event>> e : listeners.entrySet()) {
                        if (e.getValue().contains(event)) {
                            targets.add(e.getKey());
                        }
                    }
                }
                for (EMEventListener listener : targets) {
                    listener.onEvent(new EMNotifierEvent(event));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
