/*
 * Robolectric tests of the main screen: switching tabs and reusing fragments; loading, paging,
 * pull-to-refresh, failure handling and opening of articles on the 精选 tab; the list adapter's
 * mapping from models to view types and holders; and the conversation list and unread badge on the
 * 消息 tab. Article data is checked against seed.txt in the server directory, and failures are
 * caused by adding interceptors to the okhttp client that BaseRequest shares. Tests that open the
 * screen log in first and keep the activity controller, which close() then uses to destroy the
 * activity. close() also marks chat messages read and logs the chat manager out, so no unread
 * count or chat session leaks into the next test.
 */
package com.ralmetor.dpxgclerk;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.util.DateUtils;
import com.ralmetor.base.contact.RequestUrl;
import com.ralmetor.base.http.BaseRequest;
import com.ralmetor.base.model.User;
import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.model2.Article;
import com.ralmetor.base.model2.Label;
import com.ralmetor.dpxgclerk.activity.MainActivity;
import com.ralmetor.dpxgclerk.activity.WebViewActivity;
import com.ralmetor.dpxgclerk.adapter.InnerModel;
import com.ralmetor.dpxgclerk.adapter.ListAdapter;
import com.ralmetor.dpxgclerk.adapter.ViewType;
import com.ralmetor.dpxgclerk.adapter.holder.EmptyHolder;
import com.ralmetor.dpxgclerk.adapter.holder.FollowActivityViewHolder;
import com.ralmetor.dpxgclerk.adapter.holder.SelectViewHolder;
import com.ralmetor.dpxgclerk.adapter.holder.TagViewHolder;
import com.ralmetor.dpxgclerk.fragment.FollowFragment;
import com.ralmetor.dpxgclerk.fragment.MessageFragment;
import com.ralmetor.dpxgclerk.fragment.SelectFragment;
import com.ralmetor.dpxgclerk.fragment.UserFragment;
import com.ralmetor.dpxgclerk.model.Model;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs, the articles tab (精选) and the messages tab (消息) with the badge.
 */
public class MainScreenTest extends AppTestCase {
    /**
     * Stays null in tests that never open the screen, which is why close() checks it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        login(CLERK_PHONE, CLERK_PASSWORD);
        // Built here instead of through start(), so AppTestCase's timer cleanup does not look at
        // this activity; close() destroys it instead.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        // All messages are marked read before the logout, so the shared chat manager starts the
        // next test with no unread count.
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            c.markAllMessagesAsRead();
        }
        EMChatManager.getInstance().logout();
        if (controller != null) {
            // Steps the activity through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Runs any work that the teardown posted before the next test begins.
        shadowOf(getMainLooper()).idle();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first added fragment of the type, or null when that tab has never been
        // opened.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchFragmentTitleAndBar() {
        MainActivity main = open();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertNull(toolbar.getNavigationIcon());
        // Parallel arrays indexed by tab: 0 activities (活动), 1 messages, 2 articles (精选), 3 me.
        int[] buttons = {R.id.follow_button, R.id.message_button, R.id.announce_button, R.id.user_button};
        int[] icons = {R.id.ic_follow, R.id.ic_message, R.id.ic_announce, R.id.ic_me};
        int[] texts = {R.id.tv_follow, R.id.tv_message, R.id.tv_announce, R.id.tv_me};
        int[] on = {R.drawable.ic_activity, R.drawable.ic_message, R.drawable.ic_selected, R.drawable.ic_me};
        int[] off = {R.drawable.ic_activity_grey, R.drawable.ic_message_grey, R.drawable.ic_selected_grey,
                R.drawable.ic_me_grey};
        String[] titles = {"活动", "消息", "精选", "我"};
        List<Class<? extends Fragment>> types = new ArrayList<Class<? extends Fragment>>();
        Collections.addAll(types, FollowFragment.class, MessageFragment.class, SelectFragment.class,
                UserFragment.class);
        Fragment follow = fragment(main, FollowFragment.class);
        int highlight = main.getResources().getColor(R.color.primary_color);
        int plain = main.getResources().getColor(R.color.text_color_black);
        // The order visits every tab and then comes back to tabs 2 and 0, so revisits must reuse
        // their fragments; the first entry is the starting tab and is not clicked.
        int[] order = {0, 1, 2, 3, 2, 0};
        for (int k = 0; k < order.length; k++) {
            int tab = order[k];
            if (k > 0) {
                click(main, buttons[tab]);
            }
            assertEquals(titles[tab], String.valueOf(toolbar.getTitle()));
            for (int i = 0; i < 4; i++) {
                ImageView icon = (ImageView) main.findViewById(icons[i]);
                // getCreatedFromResId shows which drawable resource the icon was loaded from,
                // telling the coloured icon from the grey one.
                assertEquals(i == tab ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(i == tab ? highlight : plain,
                        ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
                Fragment f = fragment(main, types.get(i));
                if (i == tab) {
                    assertTrue(f.isVisible());
                } else {
                    // A tab that has never been opened may have no fragment at all.
                    assertTrue(f == null || !f.isVisible());
                }
            }
        }
        // kept, not recreated: one instance of each
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertSame(follow, fragment(main, FollowFragment.class));
        // Recreated (as on a rotation), the screen starts over with no fragments left from before.
        main = controller.recreate().get();
        // Recreated, the screen holds two fragments instead of four, with the activities tab
        // showing again.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(main, FollowFragment.class).isVisible());
    }

    // ---- 精选

    /** The seeded articles, newest (highest id) first: {id, published, views, title, summary}. */
    private static List<String[]> seededArticles() throws IOException {
        // Article lines have the form "article|id|published|views|title|summary"; substring(8)
        // drops the eight-character prefix and splitting on the escaped pipe leaves the five
        // fields.
        List<String[]> articles = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(System.getProperty("dpxg.server.dir"), "seed.txt").toPath(),
                StandardCharsets.UTF_8)) {
            if (line.startsWith("article|")) {
                articles.add(line.substring(8).split("\\|"));
            }
        }
        Collections.sort(articles, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // Comparing b with a gives descending ids, and comparing them as numbers ranks
                // "100" above "99", which a string comparison would not.
                return Long.valueOf(b[0]).compareTo(Long.valueOf(a[0]));
            }
        });
        return articles;
    }

    private static RecyclerView openArticles(MainActivity main) {
        main.findViewById(R.id.announce_button).performClick();
        // Runs the tab switch now, so the fragment's view exists for the lookup below.
        main.getSupportFragmentManager().executePendingTransactions();
        return (RecyclerView) articlesView(main, R.id.recycler_view);
    }

    /** A view of the articles tab (the activities tab uses the same ids). */
    private static View articlesView(MainActivity main, int id) {
        // Searches only the articles fragment's view, because an activity-wide lookup could find
        // the activities tab's view with the same id.
        return fragment(main, SelectFragment.class).getView().findViewById(id);
    }

    /** Lays the list out at a phone's size (which also tells its scroll listener) and binds the rows shown. */
    private static void layout(RecyclerView list) {
        // Fixed 480×800 exact measure specs give every run the same set of visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void waitForRows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the exact count, then lays out so that the rows in view are bound
                // before they are read.
                return list.getAdapter().getItemCount() == count;
            }
        });
        layout(list);
    }

    private static View row(RecyclerView list, int position) {
        // The holder only exists once its position is laid out; without the scroll and layout,
        // findViewHolderForAdapterPosition would return null for a row off screen.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int type(RecyclerView list, int position) {
        return list.getAdapter().getItemViewType(position);
    }

    /** Scrolls to the last row, which makes the list ask for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The last position may be the loading or end row, not an article.
        row(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls to the top, drags the list down by a thumb's length and lets go: pull to refresh. */
    private static void pull(RecyclerView list) throws Exception {
        // The refresh gesture only starts at the top of the list.
        list.scrollToPosition(0);
        layout(list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // One timestamp serves all events; the moves go from y 120 to 700 in steps of 20, a
        // 600-pixel drag from the touch at 100.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 700, 0));
        // The spinner calls its listener when its move animation ends, which Robolectric does not
        // draw: end it as the last drawn frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Ends each child that still has an animation running, which in practice is the refresh
        // spinner.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }

    @Test
    public void articlesLoadRefreshAndOpen() throws Exception {
        List<String[]> seeded = seededArticles();
        MainActivity main = open();
        RecyclerView list = openArticles(main);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) articlesView(main, R.id.swipe_refresh);
        // The spinner runs while the first page loads.
        assertTrue(swipe.isRefreshing());
        waitForRows(list, 20);
        assertFalse(swipe.isRefreshing());

        String[] first = seeded.get(0);
        View row = row(list, 0);
        assertEquals(first[3], text(row, R.id.title));
        assertEquals(first[4], text(row, R.id.summary));
        assertEquals(first[2], text(row, R.id.follow_num));
        // The seed's "yyyy-MM-dd HH:mm" time is formatted through DateUtils.getTimestampString,
        // and the row must show the same text.
        assertEquals(DateUtils.getTimestampString(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(first[1])),
                text(row, R.id.date));
        final ImageView picture = (ImageView) row.findViewById(R.id.image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso shows a plain colour placeholder first, so the wait only ends once a
                // real picture has replaced it.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso batches its results
                return picture.getDrawable() != null && !(picture.getDrawable() instanceof ColorDrawable);
            }
        });

        scrollToEnd(list);
        // 21 is the 20 articles plus the loading row at position 20.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(ViewType.LOADING.ordinal(), type(list, 20));
        // The second page replaces the loading row with 20 more articles.
        waitForRows(list, 40);

        pull(list);
        // A refresh drops the later pages and leaves only the newest 20.
        waitForRows(list, 20);
        assertFalse(swipe.isRefreshing());
        row = row(list, 0);
        assertEquals(first[3], text(row, R.id.title));

        row.performClick();
        Intent intent = started(main, WebViewActivity.class);
        String url = RequestUrl.BASE_URL + "/article/" + first[0] + ".html";
        assertEquals(first[3], intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
        // Opens the web screen with the very intent the row click produced.
        WebViewActivity web = start(WebViewActivity.class, intent);
        assertEquals(first[3], String.valueOf(((Toolbar) web.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void pagesFollowTheIdCursorUntilAnEmptyPage() throws Exception {
        List<String[]> seeded = seededArticles();
        MainActivity main = open();
        final RecyclerView list = openArticles(main);
        // Integer division rounding up: 45 articles would give (45 + 19) / 20 = 3 pages.
        int pages = (seeded.size() + 19) / 20;
        waitForRows(list, 20);
        for (int page = 1; page <= pages; page++) {
            scrollToEnd(list);
            assertEquals(ViewType.LOADING.ordinal(), type(list, list.getAdapter().getItemCount() - 1));
            // With 45 articles: page 1 waits for min(45, 40) = 40 rows, page 2 for 45, and page 3
            // for min(45, 80) + 1 = 46, as it asks for a page that comes back empty while its
            // loading row still shows.
            waitForRows(list, Math.min(seeded.size(), 20 * page + 20) + (page == pages ? 1 : 0));
        }
        final int end = seeded.size();
        // The last page's loading row turns into the end row when the empty page arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position end is the row just after the last article, which holds the loading row
                // until the empty page arrives.
                return type(list, end) == ViewType.LOAD_END.ordinal();
            }
        });
        for (int i = 0; i < end; i++) {
            // Every title matches the seed order, so the id cursor neither skipped nor repeated an
            // article between pages.
            assertEquals(seeded.get(i)[3], text(row(list, i), R.id.title));
        }
        scrollToEnd(list);
        // Once the end row is shown, scrolling adds no loading row and asks for nothing.
        assertEquals(end + 1, list.getAdapter().getItemCount());
        assertEquals(ViewType.LOAD_END.ordinal(), type(list, end));

        // a refresh starts from the newest again, and scrolling loads once more
        pull(list);
        waitForRows(list, 20);
        scrollToEnd(list);
        // The loading row sits right after the refreshed first page, so paging restarts from page
        // two.
        assertEquals(ViewType.LOADING.ordinal(), type(list, 20));
        waitForRows(list, 40);
    }

    @Test
    public void failedLoadShowsToastAndStopsSpinner() throws Exception {
        Field field = BaseRequest.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        // The client is static, so an interceptor added to this list affects every request until
        // it is removed.
        List<Interceptor> interceptors = ((OkHttpClient) field.get(null)).interceptors();
        Interceptor down = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Every request fails as if the network were down.
                throw new IOException("network down");
            }
        };
        MainActivity main = open();
        // Added after open(), so the login's requests are not affected.
        interceptors.add(down);
        RecyclerView list;
        SwipeRefreshLayout swipe;
        try {
            list = openArticles(main);
            swipe = (SwipeRefreshLayout) articlesView(main, R.id.swipe_refresh);
            assertTrue(swipe.isRefreshing());
            waitForToast("加载失败，请重试");
        } finally {
            // Runs even when the wait times out, so later requests reach the server again.
            interceptors.remove(down);
        }
        assertFalse(swipe.isRefreshing());
        // A failed first load leaves the list empty, with no loading row.
        assertEquals(0, list.getAdapter().getItemCount());
        pull(list);
        // Once the network is back, a pull retries and loads the first page.
        waitForRows(list, 20);

        // A further page answered without a true result has failed too: its loading row goes.
        Interceptor refused = chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).body(ResponseBody.create(MediaType.parse("application/json"), "{\"result\":false}")).build();
        interceptors.add(refused);
        try {
            // Clears the earlier toast with the same text, which would otherwise end the wait
            // below at once.
            ShadowToast.reset();
            scrollToEnd(list);
            // The loading row shows while the refused page is pending.
            assertEquals(21, list.getAdapter().getItemCount());
            waitForToast("加载失败，请重试");
        } finally {
            interceptors.remove(refused);
        }
        // The failed page takes its loading row with it, leaving the 20 articles.
        assertEquals(20, list.getAdapter().getItemCount());

        // A pull while the next page is pending: that page's late answer is dropped, so the next
        // page still follows the refreshed first one.
        CountDownLatch release = new CountDownLatch(1), answered = new CountDownLatch(1);
        // Reads the request's form body; requests carrying start=0 pass straight on, and any other
        // page is held until released.
        Interceptor slow = chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            if (!form.readUtf8().contains("start=0")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // After release, the held request goes to the server and the latch signals that
                // its answer has come back.
                Response late = chain.proceed(chain.request());
                answered.countDown();
                return late;
            }
            return chain.proceed(chain.request());
        };
        interceptors.add(slow);
        try {
            row(list, 0);
            scrollToEnd(list);
            // The next page is now pending, shown by its loading row.
            assertEquals(21, list.getAdapter().getItemCount());
            // The first page of the refresh carries start=0 and is not held, so the refresh
            // completes while the older page still waits.
            pull(list);
            waitForRows(list, 20);
            release.countDown();
            assertTrue(answered.await(20, TimeUnit.SECONDS));
            // The pause gives the request thread time to post the late answer before idle()
            // delivers it to the list.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
        } finally {
            // Released again here, so a failed assertion never leaves the request thread blocked
            // in the interceptor.
            release.countDown();
            interceptors.remove(slow);
        }
        scrollToEnd(list);
        waitForRows(list, 40);
        // Row 20 holds the 21st newest article, so the page after the refresh followed its first
        // page and the late answer added nothing.
        assertEquals(seededArticles().get(20)[3], text(row(list, 20), R.id.title));
    }

    @Test
    public void wdjAvatarUrlPadsIdToThreeDigits() {
        String format = "http://img.wdjimg.com/static-files/account/avatar/%s.jpg";
        // Ids below 100 are zero-padded to three digits, and 1234 stays as it is, as "%03d" would
        // format them.
        int[] ids = {0, 7, 9, 10, 42, 99, 100, 123, 1234};
        String[] padded = {"000", "007", "009", "010", "042", "099", "100", "123", "1234"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(String.format(format, padded[i]), SelectFragment.getWDJAvatarUrl(ids[i]));
        }
    }

    @Test
    public void listAdapterMapsModelsToViewTypesAndHolders() {
        ListAdapter adapter = new ListAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        Model follow = new Model(ViewType.FOLLOW_ACTIVITY, null);
        // The models are InnerModels for the loading, end and label rows, an Article, a Model
        // carrying its own view type, a User and a plain string; the User and the string are
        // expected to get no holder.
        Object[] models = {new InnerModel(ViewType.LOADING), new InnerModel(ViewType.LOAD_END), new Article(),
                new InnerModel(ViewType.LABEL), follow, new User(), "other"};
        ViewType[] types = {ViewType.LOADING, ViewType.LOAD_END, ViewType.SELECT, ViewType.LABEL,
                ViewType.FOLLOW_ACTIVITY, ViewType.USER, ViewType.UNKNOWN};
        Class<?>[] holders = {EmptyHolder.class, EmptyHolder.class, SelectViewHolder.class, TagViewHolder.class,
                FollowActivityViewHolder.class, null, null};
        for (int i = 0; i < models.length; i++) {
            int type = adapter.getViewType(models[i]);
            assertEquals(types[i].ordinal(), type);
            Object holder = adapter.getViewHolder(parent, type);
            // Holder classes are compared, with null expected for the USER and UNKNOWN types.
            assertEquals(holders[i], holder == null ? null : holder.getClass());
        }
    }

    @Test
    public void tagRowShowsItsModelsSelectionOnARecycledView() {
        // Two label rows that differ only in the selection flag stored in their extras.
        final Model selected = new Model(ViewType.LABEL, new Label()), plain = new Model(ViewType.LABEL, new Label());
        selected.extras.put(R.id.model_tag_selected, true);
        // An instance initializer in an anonymous subclass fills the adapter's data list directly.
        ListAdapter adapter = new ListAdapter() {
            {
                data.add(selected);
                data.add(plain);
            }
        };
        // One holder is bound to both positions, as on recycling, so the second bind must reset
        // the colour from its own model instead of keeping the first one.
        BaseHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(0));
        TextView tag = (TextView) holder.itemView.findViewById(R.id.tag);
        adapter.bindViewHolder(holder, 0);
        // A selected tag has white text, and an unselected one the primary colour.
        assertEquals(tag.getResources().getColor(R.color.text_color_white), tag.getCurrentTextColor());
        adapter.bindViewHolder(holder, 1);
        assertEquals(tag.getResources().getColor(R.color.primary_color), tag.getCurrentTextColor());
    }

    // ---- 消息

    /** Delivers a message a second after the last one, as the chat service would. */
    private static void receive(String from, String text, boolean offline) {
        // Advancing the clock by a second gives each message a later time than the one before it,
        // which decides the order of conversations.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        EMChatManager.getInstance().receiveMessage(from, text, offline);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void chatMessagesUpdateConversationsAndBadge() {
        MainActivity main = open();
        EMChatManager chat = EMChatManager.getInstance();
        // Logging out first clears any earlier conversations, so the badge starts hidden.
        chat.logout();
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_count);
        assertEquals(View.GONE, badge.getVisibility());

        // a new conversation, an offline message, a new one, then an online message alone
        receive("clerk-friend", "你好", false);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts unread messages across all conversations, offline ones included: 1, 2,
        // 3, then 4.
        assertEquals("1", badge.getText().toString());
        receive("clerk-friend", "在吗", true);
        assertEquals("2", badge.getText().toString());
        receive("shop-owner", "明天见", false);
        assertEquals("3", badge.getText().toString());
        receive("shop-owner", "好的", false);
        assertEquals("4", badge.getText().toString());

        click(main, R.id.message_button);
        ListView conversations = (ListView) main.findViewById(R.id.lv_conversation);
        // There is one row per sender, and the conversation with the latest message comes first.
        assertEquals(2, conversations.getAdapter().getCount());
        View first = conversations.getAdapter().getView(0, null, conversations);
        EMConversation owner = chat.getAllConversations().get("shop-owner");
        assertEquals("shop-owner", text(first, R.id.tv_conversation_name));
        assertEquals("好的", text(first, R.id.tv_conversation_message));
        assertEquals(DateUtils.getTimestampString(new Date(owner.getLastMessage().getMsgTime())),
                text(first, R.id.tv_conversation_time));
        // Each conversation holds two unread messages.
        assertEquals("2", text(first, R.id.tv_conversation_unread));
        View second = conversations.getAdapter().getView(1, null, conversations);
        assertEquals("在吗", text(second, R.id.tv_conversation_message));
        assertEquals("2", text(second, R.id.tv_conversation_unread));

        // Opening the first conversation marks its two messages read, so the badge drops from 4 to
        // 2.
        conversations.performItemClick(first, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());

        // a changed conversation list alone (the chat session ends) refreshes too
        chat.logout();
        shadowOf(getMainLooper()).idle();
        // With no conversations left, the badge hides and the list is empty.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, conversations.getAdapter().getCount());
    }
}
