/*
 * Fragment showing the paged feed in a list whose scrolling can be blocked. loadPage requests one
 * feed page over HTTP and hands it to FeedResponseHandler, with the load mode choosing which
 * progress indicator appears. The refresh, endless-scroll, item-click and touch listeners all
 * receive this fragment. Event bus messages about opened flashes, posted comments and changed
 * likes update item state and redraw the list, and list scroll state is kept across pauses and
 * recreation.
 */
package com.norvetor.app.activity.feed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.event.CommentPostedEvent;
import com.norvetor.app.event.LikeChangedEvent;
import com.norvetor.app.helper.CommentCache;
import com.norvetor.app.helper.LikeCache;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.ui.DisableableListView;

import de.greenrobot.event.EventBus;

public class FeedListFragment extends Fragment {

    FeedAdapter adapter;
    int currentPage = 0;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout loadingContainer;
    ProgressBar progressBar;
    LinearLayout emptyContainer;
    DisableableListView listView;
    Parcelable listState;
    LikeCache likeCache;
    boolean scrollDisabled;
    CommentCache commentCache;
    SessionManager preferencesHelper;

    final void loadPage(int page, final int loadMode) {
        // Pages after 0 load only when the list already has items; page 0 or below always loads.
        if (page <= 0 || adapter.getCount() != 0) {
            emptyContainer.setVisibility(View.GONE);
            adapter.setErrorVisible(false);
            // Mode 3 shows the adapter's refresh row and mode 1 the full loading view; other modes
            // show neither.
            if (loadMode == 3) {
                adapter.setRefreshVisible(true);
            } else if (loadMode == 1) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
            PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
            AsyncHttpClient client = new AsyncHttpClient();
            // Same client settings as the comment load: two retries 300 ms apart, a 9-second
            // timeout and persisted cookies.
            client.setMaxRetriesAndTimeout(2, 300);
            client.setTimeout(9 * 1000);
            client.setUserAgent(NorvetorApplication.userAgent);
            client.setCookieStore(cookieStore);

            // The handler receives the page number and load mode along with this fragment.
            client.get("https://www.service.example/getFeedPageWS/" + page, null,
                    new FeedResponseHandler(this, page, loadMode));

        }
    }

    /**
     * The flag is kept here as well as pushed to the list view.
     */
    public void setScrollDisabled(boolean disabled) {
        this.scrollDisabled = disabled;
        listView.setScrollDisabled(disabled);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        EventBus.getDefault().register(this);
        if (null != state) {
            // A restored list state makes onResume skip the initial reload while the list still
            // holds its items.
            listState = state.getParcelable("LISTVIEW");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_list, container, false);

        listView = (DisableableListView) rootView.findViewById(R.id.list_feed_flash);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.container_loading);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.container_no_item);

        // Four colours cycle in the pull-to-refresh indicator.
        swipeRefresh.setColorScheme(R.color.dark_beige_norvetor, R.color.blue_norvetor,
                R.color.error_norvetor, R.color.blue_norvetor_highlight);
        swipeRefresh.setOnRefreshListener(new FeedRefreshListener(this));

        adapter = new FeedAdapter(getActivity(), inflater);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new FeedEndlessScrollListener(this));
        listView.setOnItemClickListener(new FeedItemClickListener(this));

        likeCache = new LikeCache(getActivity());
        preferencesHelper = new SessionManager(getActivity());
        commentCache = new CommentCache(getActivity());

        rootView.setOnTouchListener(new FeedTouchListener(this));

        return rootView;
    }

    public void onEventMainThread(FlashOpenedEvent event) {
        // Positions beyond the loaded items are ignored.
        if (adapter.getCount() > event.position) {
            if (event.opened) {
                // Opening scrolls the item to the top over 500 ms, marks it opened and locks
                // scrolling; closing clears the mark and unlocks scrolling.
                listView.smoothScrollToPositionFromTop(event.position, 0, 500);
                ((FeedItem) adapter.getItem(event.position)).opened = true;
                setScrollDisabled(true);
            } else {
                ((FeedItem) adapter.getItem(event.position)).opened = false;
                setScrollDisabled(false);
            }
            // Redraws the rows so the changed opened flag shows.
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(CommentPostedEvent event) {
        // Both this event and the like event only trigger a redraw of the list.
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(LikeChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on each pause, so a resume with items still in the list does not reload.
        listState = listView.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads page 0 when no list state was saved or the view was rebuilt with an empty list, so
        // returning from a pause keeps the loaded items.
        if (null == listState || adapter.isEmpty()) {
            emptyContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            // Page 0 in mode 1, which shows the full loading view.
            loadPage(0, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("LISTVIEW", listView.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

}
