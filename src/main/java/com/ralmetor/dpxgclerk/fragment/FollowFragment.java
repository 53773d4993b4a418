/*
 * Registers on the app's event bus for the fragment's whole lifetime, from onCreate to onDestroy,
 * and reloads from the server only while its view exists. Each load shows the spinner and fetches
 * the clerk's activities. It then either replaces the adapter's rows and toggles the empty hint,
 * or shows a toast. The add button only opens the type picker. The list changes only through a
 * pull, the view's first load or a posted event.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.eventbus.ActivityChange;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.base.model2.Activity;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.activity.SelectActivityTypeActivity;
import com.ralmetor.dpxgclerk.adapter.ListAdapter;
import com.ralmetor.dpxgclerk.adapter.ViewType;
import com.ralmetor.dpxgclerk.contact.RequestUrl;
import com.ralmetor.dpxgclerk.http.DpxgRequest;
import com.ralmetor.dpxgclerk.model.Model;

import java.util.List;

/**
 * The clerk's own activities, with pull-to-refresh and a button that adds one. The list reloads
 * whenever an ActivityChange is posted (an activity added or deleted).
 */
public class FollowFragment extends BaseFragment {

    /**
     * Null until onViewCreated. onEventMainThread checks it, so an event that arrives before the
     * view exists is ignored.
     */
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Created with the fragment, so its rows outlive a recreated view. setAdapter reattaches it.
     */
    private FollowListAdapter adapter = new FollowListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the pair spans the fragment's life,
        // not its view's.
        ClerkApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        view.findViewById(R.id.btn_add_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectActivityTypeActivity.class));
            }
        });
        // Runs each time the view is created.
        load();
    }

    @Override
    public void onDestroy() {
        ClerkApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, so the view updates inside load are allowed.
     */
    public void onEventMainThread(ActivityChange event) {
        if (refreshLayout != null) {
            load();
        }
    }

    private void load() {
        // The spinner shows for the initial and event-driven loads too, not only for pulls.
        refreshLayout.setRefreshing(true);
        DpxgRequest request = new DpxgRequest(RequestUrl.BASE_URL + RequestUrl.URL_GET_MY_ACTIVITY);
        request.setListener(new Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                // Both outcomes stop the spinner before doing anything else.
                refreshLayout.setRefreshing(false);
                if (httpResponse.isResult()) {
                    // Replaces rather than appends: the response's data string is parsed as a JSON
                    // array of Activity, and every row is rebuilt.
                    adapter.setActivities(JSONObject.parseArray(httpResponse.getData(), Activity.class));
                    // Checked after the rows are set, so an empty array shows the hint and any row
                    // hides it. A failed load leaves both the list and the hint as they were.
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // Uses the application context, so the toast can show even when the fragment
                    // has no activity.
                    ToastUtil.makeToast(ClerkApplication.getInstance(), "加载失败，请重试");
                }
            }

            @Override
            public void onException(Exception e) {
                refreshLayout.setRefreshing(false);
                ToastUtil.makeNetworkErrorToast(ClerkApplication.getInstance());
            }
        });
        request.execute();
    }

    /**
     * Shows each activity as a FOLLOW_ACTIVITY row.
     */
    private static class FollowListAdapter extends ListAdapter {
        /**
         * Clears the inherited data list first, so whatever rows it held are replaced, not kept.
         */
        void setActivities(List<Activity> activities) {
            data.clear();
            for (Activity activity : activities) {
                data.add(new Model(ViewType.FOLLOW_ACTIVITY, activity));
            }
            // One full notify, since any position may have changed.
            notifyDataSetChanged();
        }
    }
}
