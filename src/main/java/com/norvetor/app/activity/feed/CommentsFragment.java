/*
 * Fragment showing the comments of one FeedItem, which is passed in its arguments under ITEM. On
 * resume it fetches the item's comment page over HTTP, and CommentsResponseHandler fills the
 * adapter and sets threadId. The send button queues new comments, and each CommentPostedEvent from
 * the event bus appends the user's own comment locally. The fragment registers with the bus in
 * onCreate and unregisters in onDestroy, and it keeps list scroll state across pauses and
 * recreation.
 */
package com.norvetor.app.activity.feed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.path.android.jobqueue.JobManager;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.event.CommentPostedEvent;
import com.norvetor.app.helper.CommentCache;
import com.norvetor.app.helper.SessionManager;

import de.greenrobot.event.EventBus;

public class CommentsFragment extends Fragment {

    CommentAdapter adapter;
    SessionManager prefs;
    ListView listView;
    LinearLayout loadingContainer;
    LinearLayout emptyContainer;
    /**
     * Scroll state saved on pause or read back from the instance bundle; a non-null value lets
     * onResume skip reloading.
     */
    Parcelable listState;
    FeedItem item;
    EditText inputField;
    ImageView sendButton;
    CommentCache commentCache;
    /**
     * Thread id from the last successful load, sent with each new comment.
     */
    String threadId;
    JobManager jobManager;

    private void loadComments() {
        loadingContainer.setVisibility(View.VISIBLE);

        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        // Allows two retries 300 ms apart and a 9-second timeout; the persistent cookie store
        // sends stored cookies with the request.
        client.setMaxRetriesAndTimeout(2, 300);
        client.setTimeout(9 * 1000);
        client.setUserAgent(NorvetorApplication.userAgent);
        client.setCookieStore(cookieStore);

        // The URL ends with the item id; the handler holds this fragment and writes into its
        // views.
        client.get("https://www.service.example/commentPageWS/" + item.id, null,
                new CommentsResponseHandler(this));

    }

    private void bindSendButton() {
        sendButton.setOnClickListener(new CommentSendClickListener(this));
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();
        if (null != args) {
            item = (FeedItem) args.getParcelable("ITEM");
        }

        // Without an ITEM argument there is nothing to load, so creation fails outright.
        if (null == item) {
            throw new RuntimeException("No item to display.");
        }

        if (null != state) {
            listState = state.getParcelable("LISTVIEW");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_comments);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.container_loading);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.container_no_comments);
        inputField = (EditText) rootView.findViewById(R.id.edit_comment);
        sendButton = (ImageView) rootView.findViewById(R.id.btn_send);

        adapter = new CommentAdapter(getActivity(), inflater);
        listView.setAdapter(adapter);
        prefs = new SessionManager(getActivity());
        commentCache = new CommentCache(getActivity());
        jobManager = NorvetorApplication.getInstance().getJobManager();

        bindSendButton();

        return rootView;
    }

    public void onEventMainThread(CommentPostedEvent event) {
        FeedComment com = new FeedComment();
        // The new row uses the stored username and picture, empty if unset, together with the
        // posted text from the event.
        com.name = prefs.getPref("username", "");
        com.picture = prefs.getPref("picture", "");
        com.message = event.comment;
        adapter.add(com);
        adapter.notifyDataSetChanged();
        // Scrolls toward the newly added last row.
        listView.smoothScrollToPosition(adapter.getCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        listState = listView.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comments load when no saved list state exists or the view was rebuilt with an empty list.
        // Input stays disabled until the load succeeds, so a post cannot go out before threadId is
        // known.
        if (null == listState || adapter.isEmpty()) {
            // Both containers start hidden, and loadComments then shows the loading one.
            loadingContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
            inputField.setEnabled(false);
            loadComments();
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
