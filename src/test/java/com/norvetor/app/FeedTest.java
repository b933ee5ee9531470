/*
 * Drives the feed screen against the test server. It covers opening the feed after a stored login,
 * paging, refreshing, error rows and retries, likes and comments with their local caches,
 * recreation and logout. Helpers find rows by position, tap them, fire the swipe listener directly
 * and count server requests per page. Each test drains or runs the main looper until the list or
 * the server reaches the state it expects.
 */
package com.norvetor.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.app.activity.FeedActivity;
import com.norvetor.app.activity.ScanActivity;
import com.norvetor.app.activity.StartActivity;
import com.norvetor.app.activity.feed.FeedAdapter;
import com.norvetor.app.activity.feed.FeedItem;
import com.norvetor.app.event.AddCommentJob;
import com.norvetor.app.event.LikeFlashJob;
import com.norvetor.app.helper.CommentCache;
import com.norvetor.app.helper.CommentEntry;
import com.norvetor.app.helper.LikeCache;
import com.norvetor.app.helper.LikeEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import standin.ServerData;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {

    /**
     * The first page holds five flashes, so a count of 5 means page 0 has loaded. A stored login
     * is needed first, otherwise the feed logs out, as unknownCookieLogsOut shows.
     */
    private FeedActivity openFeed() throws Exception {
        logIn("alice@mail.example", "Alice");
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getCount() == 5);
        return activity;
    }

    private static ListView list(FeedActivity activity) {
        return (ListView) activity.findViewById(R.id.list_feed_flash);
    }

    private static FeedItem item(ListView list, int position) {
        return (FeedItem) list.getAdapter().getItem(position);
    }

    /** The row on screen for a position, as the list last bound it. */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the on-screen children, so the position is offset by the
        // first visible one; a row scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // After the click, the looper is drained so any work the click handler posts runs before
        // the assertions.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullToRefresh(FeedActivity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // The swipe layout keeps its listener in a private field; calling onRefresh directly skips
        // the drag gesture entirely.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row brings the end of the list on screen, which is what asks for the
        // next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading(FeedActivity activity) {
        // A visible loading container is taken to mean a request is still in flight.
        return activity.findViewById(R.id.container_loading).getVisibility() == View.VISIBLE;
    }

    private int feedRequests(String page) {
        int n = 0;
        // The path must match exactly, so counting page "1" does not also count
        // "/getFeedPageWS/10".
        for (ServerData.Request r : server.requests) if (r.path.equals("/getFeedPageWS/" + page)) n++;
        return n;
    }

    @Test
    public void feedShowsPagesRefreshesAndTogglesMessages() throws Exception {
        FeedActivity activity = openFeed();
        ListView list = list(activity);
        View first = row(list, 0);
        assertEquals("Raspberries. Lots of them.", text(first, R.id.item_text_message));
        assertEquals("Bob", text(first, R.id.item_text_author));
        // Flash 12 starts with 2 likes and 2 comments, the baseline for the like and comment tests
        // below.
        assertEquals("2", text(first, R.id.item_text_like));
        assertEquals("2", text(first, R.id.item_text_comment));
        assertEquals("An apple tree in the corner", text(row(list, 1), R.id.item_text_message));

        // A flash with a picture hides and shows its message; one without keeps it.
        tap(list, 0);
        assertEquals("", text(row(list, 0), R.id.item_text_message));
        tap(list, 0);
        assertEquals("Raspberries. Lots of them.", text(row(list, 0), R.id.item_text_message));
        tap(list, 1);
        assertEquals("An apple tree in the corner", text(row(list, 1), R.id.item_text_message));

        // Pull to refresh reloads page 0 in place of the list.
        ServerData.Like like = new ServerData.Like();
        like.flashId = "12";
        like.email = "bob@mail.example";
        server.likes.add(like);
        pullToRefresh(activity);
        // Two requests for page 0 means the first load plus the refresh; also waiting for loading
        // to end makes sure the response has been applied.
        waitFor(() -> feedRequests("0") == 2 && !loading(activity));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("3", text(row(list, 0), R.id.item_text_like));

        // Reaching the end appends the next page.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // The second page appends five more flashes, from id 6 at position 5 to id 2 at position
        // 9.
        assertEquals("6", item(list, 5).id);
        assertEquals("2", item(list, 9).id);
    }

    @Test
    public void unknownCookieLogsOut() throws Exception {
        logIn("alice@mail.example", "Alice");
        // Clearing the server's sessions makes the stored cookie unknown to the server.
        server.sessions.clear();
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait;
        // getNextStartedActivity consumes it, so it cannot be read a second time.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(app().getSharedPreferences("pref_file_infos_login", 0).contains("cookie_id"));
    }

    @Test
    public void errorRowOnlyForAnEmptyListInModes1And2AndTapRetriesTheFailedPage() throws Exception {
        // With the server down before the feed starts, page 0 fails while the list is empty, so
        // the single row left is the error row, type 2.
        StandInServer.stop();
        logIn("alice@mail.example", "Alice");
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView list = list(activity);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(2, item(list, 0).type);
        assertEquals(activity.getString(R.string.errorConnexionServeur), ShadowToast.getTextOfLatestToast());

        StandInServer.start();
        // Tapping the error row asks for page 0 again, now that the server is back.
        tap(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("12", item(list, 0).id);

        // A failed refresh keeps the loaded list, without an error row.
        StandInServer.stop();
        pullToRefresh(activity);
        // The wait is on loading and not on the count, since the count stays at 5 whether or not
        // the refresh is answered.
        waitFor(() -> !loading(activity));
        assertEquals(5, list.getAdapter().getCount());

        // A failed next page shows the error row below the list; tapping it asks that page again.
        scrollToEnd(list);
        // Six rows means the five flashes plus the error row at position 5.
        waitFor(() -> list.getAdapter().getCount() == 6 && item(list, 5).type == 2);
        StandInServer.start();
        tap(list, 5);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("6", item(list, 5).id);
        assertEquals("2", item(list, 9).id);
    }

    @Test
    public void markerRowsStayWhenShownAgain() throws Exception {
        FeedAdapter adapter = (FeedAdapter) list(openFeed()).getAdapter();
        // Each marker is shown twice. The count of 7, five flashes plus one of each marker, shows
        // that showing a marker again does not add a second copy.
        adapter.setRefreshVisible(true);
        adapter.setRefreshVisible(true);
        adapter.setErrorVisible(true);
        adapter.setErrorVisible(true);
        assertEquals(7, adapter.getCount());
        // When both markers show, the loading row comes before the error row.
        assertEquals(1, ((FeedItem) adapter.getItem(5)).type);
        assertEquals(2, ((FeedItem) adapter.getItem(6)).type);
    }

    @Test
    public void rowReboundToAFlashWithoutPictureDropsItsPendingPicture() throws Exception {
        ListView list = list(openFeed());
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // A picture URL made unique by the clock gives row 0 a picture load that has not finished
        // when its view is rebound.
        item(list, 0).picture = "https://www.service.example/img/pending-" + System.nanoTime() + ".png";
        // Binding flash 0 into a new view and then reusing that view for flash 1, which has no
        // picture, mimics the list recycling a row.
        View recycled = adapter.getView(0, null, list);
        adapter.getView(1, recycled, list);
        // A fresh view of flash 0 loads the same picture, so once it shows a drawable the earlier
        // load has had time to reach the recycled view as well.
        View fresh = adapter.getView(0, null, list);
        waitFor(() -> {
            // idleFor moves the looper clock on by 250 ms each round, so delayed posts get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) fresh.findViewById(R.id.item_pic_background)).getDrawable() != null;
        });
        // The recycled view must show no picture and the black message text of a flash without a
        // picture.
        assertNull(((ImageView) recycled.findViewById(R.id.item_pic_background)).getDrawable());
        assertEquals(Color.BLACK, ((TextView) recycled.findViewById(R.id.item_text_message)).getCurrentTextColor());
    }

    @Test
    public void recreatedFeedReloadsItsListsAndLeavesTheBus() throws Exception {
        logIn("alice@mail.example", "Alice");
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        FeedActivity first = controller.get();
        waitFor(() -> list(first).getAdapter().getCount() == 5);
        row(list(first), 0).findViewById(R.id.container_nb_comments).performClick();
        // runFor is used instead of a plain idle because the list's smooth scroller may keep
        // posting itself.
        runFor(600);
        waitFor(() -> ((ListView) first.findViewById(R.id.list_comments)).getAdapter().getCount() == 2);
        FragmentManager fragments = first.getSupportFragmentManager();
        // The first screen and its two fragments are kept so the test can check, after recreation,
        // that they left the event bus.
        Object[] old = {first, fragments.findFragmentById(R.id.fragment_feed),
                fragments.findFragmentById(R.id.fragment_comments_list)};

        // recreate destroys and rebuilds the activity as a configuration change would; the new
        // screen must load the feed and the two comments again.
        FeedActivity second = controller.recreate().get();
        waitFor(() -> list(second).getAdapter().getCount() == 5);
        ListView comments = (ListView) second.findViewById(R.id.list_comments);
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertTrue(second.findViewById(R.id.edit_comment).isEnabled());
        for (Object screen : old) assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void likeAndCommentJobsSendOnTheRunAfterAFailedOne() throws Throwable {
        logIn("alice@mail.example", "Alice");
        // Passing true makes this an unlike of flash 12. The comment's thread key "1012" is the
        // key commentsOf reads on the server.
        LikeFlashJob unlike = new LikeFlashJob("12", true);
        AddCommentJob comment = new AddCommentJob("12", "1012", "Second try");
        StandInServer.stop();
        // Both jobs throw while the server is down. Running the same objects again afterwards must
        // work, so a failed run has to leave a job able to retry.
        assertNotNull(runFailure(unlike));
        assertNotNull(runFailure(comment));
        StandInServer.start();
        unlike.onRun();
        comment.onRun();
        // Flash 12 starts liked by the logged-in user, so the unlike shows as that like gone, and
        // the comment lands third after the two seeded ones.
        assertFalse(server.likes("12", "alice@mail.example"));
        assertEquals("Second try", server.commentsOf("1012").get(2).message);
    }

    private static int likeIcon(View row) {
        // Reads the resource the like icon's drawable was created from, to tell the red liked icon
        // from the other one.
        return shadowOf(((ImageView) row.findViewById(R.id.item_pic_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeCounterUnlikesAndLikes() throws Exception {
        ListView list = list(openFeed());
        // The first flash starts liked, so the first tap unlikes it: the count drops from 2 to 1
        // at once, before the server answers.
        row(list, 0).findViewById(R.id.container_nb_like).performClick();
        assertEquals("1", text(row(list, 0), R.id.item_text_like));
        assertNotEquals(R.drawable.like_red, likeIcon(row(list, 0)));
        waitFor(() -> !server.likes("12", "alice@mail.example"));
        assertEquals("/unlike_flash/12", server.lastRequest("/unlike_flash/").path);
        // The like cache is stored as JSON in preferences; a true sent flag means the job recorded
        // the unlike as delivered.
        waitFor(() -> app().getSharedPreferences("pref_like_cache", 0).getString("json", "")
                .contains("\"sentToServerFlag\":true"));

        // A second tap likes the flash again: the count goes from 1 back to 2 and the icon turns
        // red.
        row(list, 0).findViewById(R.id.container_nb_like).performClick();
        assertEquals("2", text(row(list, 0), R.id.item_text_like));
        assertEquals(R.drawable.like_red, likeIcon(row(list, 0)));
        waitFor(() -> server.likes("12", "alice@mail.example"));
    }

    /** Runs the main looper on; bounded, as the list's smooth scroller may keep reposting itself. */
    private static void runFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        // The cap of 1000 tasks ends the loop even if tasks keep being posted inside the time
        // window.
        for (int i = 0; i < 1000 && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void assertFlashOpen(FeedActivity activity, boolean open) {
        // 600 ms lets the open or close animation finish before the alphas are read.
        runFor(600);
        // An open flash shows the comments fragment fully and hides the header; a closed flash is
        // the reverse.
        assertEquals(open ? 1f : 0f, activity.findViewById(R.id.fragment_comments_list).getAlpha(), 0.01f);
        assertEquals(open ? 0f : 1f, activity.findViewById(R.id.container_header).getAlpha(), 0.01f);
        ListView list = list(activity);
        assertEquals(open, item(list, 0).opened);
        // The row's close button is shown only while its flash is open.
        assertEquals(open ? View.VISIBLE : View.GONE, row(list, 0).findViewById(R.id.item_pic_close).getVisibility());
    }

    @Test
    public void commentCounterOpensFlashAndPostsComment() throws Exception {
        FeedActivity activity = openFeed();
        ListView list = list(activity);
        row(list, 0).findViewById(R.id.container_nb_comments).performClick();
        assertFlashOpen(activity, true);
        ListView comments = (ListView) activity.findViewById(R.id.list_comments);
        // Flash 12 has two comments on the server.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        EditText input = (EditText) activity.findViewById(R.id.edit_comment);
        assertTrue(input.isEnabled());

        input.setText("I will bring a basket");
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new comment shows at once as the third entry, and the row's count rises from 2 to 3
        // before the server has stored it.
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals("I will bring a basket", ((TextView) comments.getAdapter().getView(2, null, comments)
                .findViewById(R.id.comm_message)).getText().toString());
        assertEquals("3", text(row(list, 0), R.id.item_text_comment));
        waitFor(() -> server.commentsOf("1012").size() == 3);
        assertEquals("I will bring a basket", server.commentsOf("1012").get(2).message);
        assertEquals("alice@mail.example", server.commentsOf("1012").get(2).authorEmail);

        row(list, 0).findViewById(R.id.item_pic_close).performClick();
        assertFlashOpen(activity, false);
        row(list, 0).findViewById(R.id.container_nb_comments).performClick();
        assertFlashOpen(activity, true);
        // Back first closes an open flash; only when no flash is open does it finish the activity.
        activity.onBackPressed();
        assertFlashOpen(activity, false);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAsksThenLeavesForStart() throws Exception {
        logIn("alice@mail.example", "Alice");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        feed.findViewById(R.id.btn_logout).performClick();
        // The negative button cancels: no screen starts and the cookie id stays stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(feed).getNextStartedActivity());
        assertTrue(app().getSharedPreferences("pref_file_infos_login", 0).contains("cookie_id"));

        // The scan screen binds LocationService, so the service is provided before the screen is
        // built.
        provideLocationService();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.btn_logout).performClick();
        // Confirming logs out: the start screen opens and the cookie id is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().getSharedPreferences("pref_file_infos_login", 0).contains("cookie_id"));
    }

    private static FeedItem flash(String id, int likes, int comments) {
        FeedItem item = new FeedItem();
        item.id = id;
        item.likeCount = likes;
        item.commentCount = comments;
        return item;
    }

    private static void like(LikeCache cache, String flashId, boolean unlike) {
        LikeEntry entry = new LikeEntry();
        entry.flashId = flashId;
        entry.unlikeFlag = unlike;
        cache.addLike(entry);
    }

    private static void comment(CommentCache cache, String flashId, String message) {
        CommentEntry entry = new CommentEntry();
        entry.flashId = flashId;
        entry.message = message;
        cache.addComment(entry);
    }

    @Test
    public void cachesCountPendingChangesAndDropOnlySentOnes() {
        LikeCache likes = new LikeCache(app());
        like(likes, "5", false);
        // One pending like on flash 5 turns its server count of 10 into 11 and marks it liked.
        assertEquals(11, likes.applyLikes(flash("5", 10, 0)).likeCount);
        assertTrue(likes.applyLikes(flash("5", 10, 0)).liked);
        like(likes, "5", true);
        // A later unlike of the same flash cancels it out: the count is back to 10 and the flash
        // is not liked.
        assertEquals(10, likes.applyLikes(flash("5", 10, 0)).likeCount);
        assertFalse(likes.applyLikes(flash("5", 10, 0)).liked);
        like(likes, "5", false);
        // After a new like on flash 5, its entries are marked sent while flash 6 gets an unsent
        // like. clearSentLikes then drops what was sent, so flash 5 reads its server count of 10
        // and flash 6 reads 0 + 1.
        likes.markLikeSent("5");
        like(likes, "6", false);
        likes.clearSentLikes();
        assertEquals(10, likes.applyLikes(flash("5", 10, 0)).likeCount);
        assertEquals(1, likes.applyLikes(flash("6", 0, 0)).likeCount);

        CommentCache comments = new CommentCache(app());
        comment(comments, "5", "first");
        comment(comments, "5", "second");
        comment(comments, "6", "other");
        // Two pending comments on flash 5 add to its 3 on the server: 3 + 2 = 5.
        assertEquals(5, comments.countComments(flash("5", 0, 3)));
        comments.markCommentSent("5", "first");
        comments.clearSentComments();
        // Only the sent "first" comment is dropped, giving 3 + 1 = 4, and flash 6's unsent comment
        // stays, giving 0 + 1.
        assertEquals(4, comments.countComments(flash("5", 0, 3)));
        assertEquals(1, comments.countComments(flash("6", 0, 0)));
    }
}
