/*
 * Keeps its own copy of the chat SDK's conversations, which the adapter reads. refresh rebuilds
 * that copy, sorts it, sums the unread counts and posts the total on the app's event bus. It runs
 * on resume, when the fragment is shown again after being hidden, and after a tap. Both the list
 * and the adapter are fields, so a refresh before onCreateView fills data that the adapter shows
 * once it is attached.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.eventbus.UnReadMessageChange;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The chat conversations, newest first: the other user, the last message, its time and the unread
 * count. Tapping one marks it read. refresh() also works before the view exists and posts the
 * unread total for the tab badge.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Cleared and refilled in place, so the adapter, which reads this field, always sees the
     * current contents.
     */
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();

    /**
     * getItemId is just the position, so ids shift whenever the sort order changes.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_conversation, parent, false);
            EMConversation conversation = conversations.get(position);
            // The row's text and time both come from the conversation's last message.
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            ((TextView) row.findViewById(R.id.tv_conversation_name)).setText(conversation.getUserName());
            ((TextView) row.findViewById(R.id.tv_conversation_message)).setText(last.getText());
            ((TextView) row.findViewById(R.id.tv_conversation_time))
                    .setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
            TextView unreadText = (TextView) row.findViewById(R.id.tv_conversation_unread);
            // The count is set even when zero and then hidden by visibility, so a recycled row
            // never shows a stale number.
            unreadText.setText(String.valueOf(unread));
            unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return row;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_conversation);
        // The empty hint takes the list's place whenever the adapter reports zero conversations.
        listView.setEmptyView(view.findViewById(R.id.tv_message_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Marks the conversation read by its position in the sorted copy. refresh then
                // re-sorts and posts the lower total.
                conversations.get(position).markAllMessagesAsRead();
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume covers coming back from other screens. onHiddenChanged covers show and hide
        // transactions, which do not call onResume.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Reloads the conversations and posts an UnReadMessageChange with the unread total.
     */
    public void refresh() {
        // Refilled in place rather than replaced, so the adapter keeps reading the same list
        // object.
        conversations.clear();
        conversations.addAll(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Newest last message first, with equal times ordered by user name ascending. For
                // example, times 5 and 9 put the conversation at 9 first.
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                return ta != tb ? (ta < tb ? 1 : -1) : a.getUserName().compareTo(b.getUserName());
            }
        });
        // Summed over every conversation: unread counts of 2, 0 and 3 post 5.
        int unread = 0;
        for (EMConversation conversation : conversations) {
            unread += conversation.getUnreadMsgCount();
        }
        adapter.notifyDataSetChanged();
        // Posted on every refresh, even when the total has not changed.
        ClerkApplication.getInstance().getEventBus().post(new UnReadMessageChange(unread));
    }
}
