/*
 * Shows an article list that refreshes on a pull and loads more as the user scrolls, fetched page
 * by page from the article list endpoint. After binding, the fragment builds a LoadMoreListAdapter
 * and hooks it to the list. The first load runs in onActivityCreated; later ones come from a pull
 * (refresh) or from scrolling near the end (next page). The adapter owns the rows, the paging
 * cursor and the loading flags, and reports each refresh's start, success or failure to the
 * fragment through LoadListener, which only drives the spinner.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.BaseFragment;
import com.ralmetor.base.adapter.LoadListener;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.HttpResponse;
import com.ralmetor.base.http.Listener;
import com.ralmetor.base.model2.Article;
import com.ralmetor.base.util.ToastUtil;
import com.ralmetor.dpxgclerk.ClerkApplication;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.adapter.InnerModel;
import com.ralmetor.dpxgclerk.adapter.ListAdapter;
import com.ralmetor.dpxgclerk.adapter.ViewType;
import com.ralmetor.dpxgclerk.http.DpxgRequest;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectFragment extends BaseFragment implements LoadListener {

    @InjectView(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LoadMoreListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private boolean hidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before initRecyclerView, which dereferences refreshLayout and
        // recyclerView.
        ButterKnife.inject(this, view);
        initRecyclerView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    private void initRecyclerView() {
        adapter = new LoadMoreListAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds the scroll listener that requests the next page; it casts the layout manager, so it
        // relies on the LinearLayoutManager set above.
        adapter.bindRecyclerView(recyclerView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        refreshLayout.setProgressViewOffset(false, 0, 200);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onViewCreated, so the adapter already exists when the first
        // page is requested.
        doRefresh();
    }

    private void doRefresh() {
        // The fragment passes itself as listener so a refresh toggles the spinner; scroll loads
        // pass null and leave it alone.
        adapter.refresh(this);
    }

    /**
     * Left-pads the id with zeros to three digits: 7 gives 007, 42 gives 042, and 123 stays as is.
     * A negative id also takes the id < 10 branch, so -5 gives 00-5.
     */
    public static String getWDJAvatarUrl(int id) {
        String prefixId = "";
        if (id < 100 && id >= 10) {
            prefixId = "0";
        } else if (id < 10) {
            prefixId = "00";
        }
        prefixId += String.valueOf(id);
        return String.format("http://img.wdjimg.com/static-files/account/avatar/%s.jpg", prefixId);
    }

    /**
     * Rows live in the inherited data list: articles, plus a trailing InnerModel footer while a
     * next page loads (LOADING) or after an empty page (LOAD_END).
     */
    public static class LoadMoreListAdapter extends ListAdapter  {
        private boolean isLoading = false;
        private boolean hasMore = true;

        private OnLoadMoreListener onLoadMoreListener;
        private Handler handler = new Handler(Looper.getMainLooper());

        private int lastVisibleItem, totalItemCount;
        /**
         * The next page is requested once the last visible position is within this many rows of
         * the end: with 20 rows, position 18 gives 20 <= 18 + 2, so it loads; position 17 does
         * not.
         */
        private int visibleThreshold = 2;

        private long start = 0l; // 分页起始id，等于上一页最后一条的id
        /**
         * Counts the requests started. An answer to any but the latest one is dropped, because a
         * refresh started since has replaced its rows and cursor.
         */
        private int loads = 0;

        public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.onLoadMoreListener = loadMoreListener;
        }

        /**
         * A refresh resets the cursor and, when it succeeds, replaces every row, footer included.
         */
        public void refresh(LoadListener listener) {
            loadMore(true, listener);
        }

        public void bindRecyclerView(RecyclerView recyclerView) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // hasMore stops requests after an empty page until the next refresh, and
                    // isLoading stops a second request while one is pending.
                    if (hasMore && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadMore(false, null);
                    }
                }
            });
        }

        public void loadMore(final boolean isRefresh, final LoadListener listener) {
            // Each call takes a new number; the callbacks compare it with loads before touching
            // rows, the cursor or the flags.
            final int load = ++loads;
            isLoading = true;
            if (isRefresh) {
                // A refresh re-enables paging and asks for the first page with start 0.
                hasMore = true;
                start = 0;
            } else {
                // The footer row goes at the end now and is replaced or removed when the answer
                // comes.
                data.add(new InnerModel(ViewType.LOADING));
                notifyItemInserted(data.size() - 1);
            }
            if (listener != null) {
                listener.onLoadingStart(isRefresh);
            }
            DpxgRequest request = new DpxgRequest(RequestUrl.URL_CLERK_ARTICLE_LIST);
            request.setParam("count", "20");
            request.setParam("apiVersion", "2");
            request.setParam("start", String.valueOf(start));
            request.setListener(new Listener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (load != loads) {
                        return;
                    }
                    if (httpResponse.isResult()) {
                        List<Object> selects = new ArrayList<>();
                        List<Article> selectList = JSONObject.parseArray(httpResponse.getData(),
                                Article.class);
                        if (!selectList.isEmpty()) {
                            // The new cursor is the id of the page's last article; an empty page
                            // leaves it unchanged.
                            start = selectList.get(selectList.size() - 1).getId(); // get start id
                        }
                        selects.addAll(selectList);

                        Timber.e("isRefresh %s object size=%s", isRefresh, selects.size());
                        if (isRefresh) {
                            // The refresh replaces everything, including a footer left by a scroll
                            // load whose answer was dropped.
                            data.clear();
                            data.addAll(selects);
                            notifyDataSetChanged();
                        } else {
                            // remove footer progress
                            if (data.get(data.size() - 1) instanceof InnerModel) {
                                // pos counts the footer, which sits at pos - 1: 20 articles plus a
                                // footer give pos 21 and footer index 20.
                                int pos = data.size();
                                if (selects.isEmpty()) {
                                    // An empty page ends paging: the footer turns into the end
                                    // marker in place and scroll loads stop until a refresh.
                                    hasMore = false;
                                    data.set(pos - 1, new InnerModel(ViewType.LOAD_END));
                                    notifyItemChanged(pos - 1);
                                } else {
                                    // The first new article takes the footer's index, hence the
                                    // change notice, and the rest are inserted after it: with pos
                                    // 21 and 20 new rows, index 20 changes and 19 rows go in from
                                    // 21, giving 40 rows.
                                    data.remove(pos - 1);
                                    data.addAll(selects);
                                    notifyItemChanged(pos - 1);
                                    notifyItemRangeInserted(pos, selects.size() - 1);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onLoadingSuccess(isRefresh, selects);
                        }
                    } else {
                        // An answer without a true result is a failed load.
                        onException(null);
                    }
                    // Cleared so a later scroll or refresh can request again.
                    isLoading = false;
                }

                @Override
                public void onException(Exception e) {
                    if (load != loads) {
                        return;
                    }
                    ToastUtil.makeToast(ClerkApplication.getInstance(), "加载失败，请重试");
                    // A failed refresh keeps the rows already shown.
                    if (!isRefresh) {
                        // Drops this request's LOADING footer, so a retry adds only its own.
                        data.remove(data.size() - 1);
                        // After the removal, data.size() equals the footer's old index: 21 rows
                        // drop to 20 and index 20 is reported removed.
                        notifyItemRemoved(data.size());
                    }
                    isLoading = false;
                    if (listener != null) {
                        listener.onLoadingFailed(isRefresh);
                    }
                }
            });
            request.execute();
        }

        public interface OnLoadMoreListener {
            void onLoadMore();
        }
    }

    @Override
    public void onLoadingSuccess(boolean isRefresh, List<Object> data) {
        if (isRefresh) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadingStart(boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onLoadingFailed(boolean isRefresh) {
        // Any reported failure stops the spinner; scroll loads pass no listener, so only refresh
        // failures reach this.
        refreshLayout.setRefreshing(false);
    }
}
