/*
 * Main screen with four tabs, follow, message, user and select, switched from a bottom bar. All
 * four fragments are built in onCreate. loadFragment sets the toolbar title, highlights the chosen
 * tab in the bottom bar, and hides or shows fragments inside one container. The activity registers
 * with the application's event bus for unread-count changes and with EMChatManager for chat
 * events, and unregisters from both in onDestroy. Chat events refresh the message fragment, and
 * unread-count events update the badge in the bottom bar.
 */
package com.ralmetor.dpxgclerk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralmetor.base.BaseActivity;
import com.ralmetor.base.account.AccountManager;
import com.ralmetor.base.eventbus.UnReadMessageChange;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.fragment.FollowFragment;
import com.ralmetor.dpxgclerk.fragment.MessageFragment;
import com.ralmetor.dpxgclerk.fragment.SelectFragment;
import com.ralmetor.dpxgclerk.fragment.UserFragment;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,EMEventListener {

    private FollowFragment followFragment;
    private MessageFragment messageFragment;
    private UserFragment userFragment;
    private SelectFragment selectFragment;
    /**
     * Stays null until the first loadFragment call, which uses that to take its initial-add
     * branch.
     */
    private Fragment currentFragment;

    private AccountManager accountManager = ClerkApplication.getInstance().getAccountManager();

    @InjectView(R.id.ic_follow) ImageView followIcon;
    @InjectView(R.id.ic_message) ImageView messageIcon;
    @InjectView(R.id.ic_me) ImageView meIcon;
    @InjectView(R.id.ic_announce) ImageView announceIcon;
    @InjectView(R.id.tv_follow) TextView followText;
    @InjectView(R.id.tv_message) TextView messageText;
    @InjectView(R.id.tv_me) TextView meText;
    @InjectView(R.id.tv_announce) TextView announceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        // Paired with the unregister in onDestroy; onEventMainThread below receives
        // UnReadMessageChange events through this registration.
        ClerkApplication.getInstance().getEventBus().register(this);
        UmengUpdateAgent.update(this);

        // toolbar comes from the base class; the navigation icon is cleared, so this screen shows
        // none.
        toolbar.setNavigationIcon(null);

        // All four fragments are created once and kept for the activity's lifetime. Switching tabs
        // hides and shows them instead of recreating them, so their state survives. Those the
        // fragment manager restored after a recreation are removed, as new ones take their place.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                restored.remove(fragment);
            }
            // commitNow, not commit, so the old fragments are gone from the container before
            // loadFragment below adds the new instances.
            restored.commitNow();
        }
        followFragment = new FollowFragment();
        messageFragment = new MessageFragment();
        userFragment = new UserFragment();
        selectFragment = new SelectFragment();
        // The first call always opens FOLLOW, with currentFragment still null.
        loadFragment(PAGE.FOLLOW);
        findViewById(R.id.follow_button).setOnClickListener(this);
        findViewById(R.id.message_button).setOnClickListener(this);
        findViewById(R.id.user_button).setOnClickListener(this);
        findViewById(R.id.announce_button).setOnClickListener(this);
        // Only these three chat events are delivered to onEvent, and each one leads to a message
        // list refresh.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] {
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged });
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before super.onDestroy, so neither delivers events to this
        // activity after it is destroyed.
        ClerkApplication.getInstance().getEventBus().unregister(this);
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDestroy();
    }

    private void loadFragment(PAGE page) {

        // The title and tab highlight are updated on every call, even when the chosen tab is
        // already showing.
        setToolbar(page);
        setBottomBar(page);

        Fragment fragment;
        switch (page) {
            // Any page without its own case shares the FOLLOW branch.
            default:
            case FOLLOW:
                fragment = followFragment;
                break;
            case MESSAGE:
                fragment = messageFragment;
                break;
            case USER:
                fragment = userFragment;
                break;
            case SELECT:
                fragment = selectFragment;
                break;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment == null) {
            // The message fragment is added hidden up front so it can be refreshed on chat events
            fragmentTransaction.add(R.id.fragment_container, fragment)
                    .add(R.id.fragment_container, messageFragment).hide(messageFragment).commit();
            currentFragment = fragment;
            return;
        }

        // Reselecting the current tab commits nothing, because the transaction begun above is
        // simply dropped.
        if (currentFragment != fragment) {
            fragmentTransaction.hide(currentFragment);
            // The message fragment is already added hidden, so it is shown. The user and select
            // fragments are added on their first visit and shown on later ones: the first USER tap
            // adds userFragment, and later taps show it.
            if(fragment.isAdded()){
                fragmentTransaction.show(fragment);
            }else{
                fragmentTransaction.add(R.id.fragment_container, fragment);
            }
            fragmentTransaction.commit();
            currentFragment = fragment;
            return;
        }
    }

    /**
     * All four tabs are reset to grey icons and black text first, so only the tab chosen below
     * ends up highlighted.
     */
    private void setBottomBar(PAGE page) {
        followIcon.setImageResource(R.drawable.ic_activity_grey);
        messageIcon.setImageResource(R.drawable.ic_message_grey);
        meIcon.setImageResource(R.drawable.ic_me_grey);
        announceIcon.setImageResource(R.drawable.ic_selected_grey);

        followText.setTextColor(getResources().getColor(R.color.text_color_black));
        messageText.setTextColor(getResources().getColor(R.color.text_color_black));
        meText.setTextColor(getResources().getColor(R.color.text_color_black));
        announceText.setTextColor(getResources().getColor(R.color.text_color_black));

        switch (page) {
            default:
            case FOLLOW:
                followIcon.setImageResource(R.drawable.ic_activity);
                followText.setTextColor(getResources().getColor(R.color.primary_color));
                break;
            case MESSAGE:
                messageIcon.setImageResource(R.drawable.ic_message);
                messageText.setTextColor(getResources().getColor(R.color.primary_color));
                break;
            case USER:
                meIcon.setImageResource(R.drawable.ic_me);
                meText.setTextColor(getResources().getColor(R.color.primary_color));
                break;
            case SELECT:
                announceIcon.setImageResource(R.drawable.ic_selected);
                announceText.setTextColor(getResources().getColor(R.color.primary_color));
                break;
        }
    }

    /**
     * Has no default branch, so a page without a case leaves the title unchanged.
     */
    private void setToolbar(PAGE page) {
        switch (page) {
            case FOLLOW:
                toolbar.setTitle(R.string.activity);
                break;
            case MESSAGE:
                toolbar.setTitle(R.string.message);
                break;
            case USER:
                toolbar.setTitle(R.string.me);
                break;
            case SELECT:
                toolbar.setTitle(R.string.select);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.follow_button:
                loadFragment(PAGE.FOLLOW);
                break;
            case R.id.announce_button:
                loadFragment(PAGE.SELECT);
                break;
            case R.id.message_button:
                loadFragment(PAGE.MESSAGE);
                break;
            case R.id.user_button:
                loadFragment(PAGE.USER);
                break;
        }
    }

	@Override
	public void onEvent(EMNotifierEvent event) {
		// All three subscribed events lead to the same refresh; any other event is ignored.
		switch (event.getEvent()) {
			case EventNewMessage: 
				messageFragment.refresh();
				break;
			case EventOfflineMessage: 
				messageFragment.refresh();
				break;
			case EventConversationListChanged:
				messageFragment.refresh();
				break;
			default:
				break;
		}
	}
    public void onEventMainThread(UnReadMessageChange event) {
        setUnReadCount(event.count);
    }

    private void setUnReadCount(int unReadCount) {
        // Any non-zero count shows the badge with that number, for example 3 shows "3"; zero hides
        // it completely.
        if (unReadCount != 0) {
            findViewById(R.id.tv_unread_count).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_unread_count)).setText(String.valueOf(unReadCount));
        } else {
            findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
        }
    }

    public enum PAGE {
        FOLLOW, MESSAGE, SELECT, USER
    }
}
