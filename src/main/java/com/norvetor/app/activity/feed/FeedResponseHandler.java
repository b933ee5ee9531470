package com.norvetor.app.activity.feed;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvetor.app.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles the response of a feed page request (JSON)
class FeedResponseHandler extends AsyncHttpResponseHandler {

    final FeedListFragment fragment;
    final int page;
    final int loadMode;

    /**
     * Set by showError(); onFinish() reads it to decide whether to add the error row.
     */
    boolean errorShown = false;

    FeedResponseHandler(FeedListFragment fragment, int page, int loadMode) {
        this.fragment = fragment;
        this.page = page;
        this.loadMode = loadMode;
    }

    private void showError(int errorMsgResId) { //gestion des erreurs
        // The fragment may be detached when the response arrives; without an activity there is no
        // context for a toast.
        if (fragment.getActivity() != null) {
            errorShown = true;
            Toast.makeText(fragment.getActivity(), errorMsgResId, Toast.LENGTH_SHORT).show(); //Le toast s'enlève seul...
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (fragment.getActivity() != null) {
            if (statusCode == 500) { //prob costaud...
                showError(R.string.errorInternalError);
            } else if (statusCode == 401) { //401 UNAUTHORIZED
                // A 401 logs the user out instead of showing a toast, so errorShown stays false
                // and no error row appears.
                fragment.preferencesHelper.logout(fragment.getActivity());
            } else {
                showError(R.string.errorConnexionServeur);
            }
        }
    }

    @Override //surcharge, callback
    public void onFinish() {
        // onFinish runs after success or failure; it hides every loading indicator in both cases.
        if (fragment.adapter != null) {
            fragment.adapter.setRefreshVisible(false);
            fragment.swipeRefresh.setRefreshing(false);
            fragment.loadingContainer.setVisibility(View.GONE);

            if (errorShown) {
                boolean showError = false;

                // In modes 1 and 2 the error row appears only when the list is empty; mode 3
                // always shows it, below the loaded items.
                if ((loadMode == 1 || loadMode == 2)
                        && fragment.adapter.getCount() == 0) {
                    showError = true;
                } else if (loadMode == 3) {
                    showError = true;
                }

                if (showError) {
                    fragment.adapter.setErrorVisible(true);
                    // Scrolls to the end so the error row just added at the bottom is visible.
                    fragment.listView.smoothScrollToPosition(fragment.adapter.getCount()); //scrolldown :-)
                }
            } else if (fragment.adapter.getCount() == 0) { //afficher message vide si pas d'erreur mais pas de post
                fragment.emptyContainer.setVisibility(View.VISIBLE);
            }

            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (fragment.adapter != null) {

            // On reset le status si on charge la 1ere page
            if (page == 0) {
                // A first page means a fresh feed, so helper status is reset before items are
                // added.
                fragment.likeCache.clearSentLikes();
                fragment.commentCache.clearSentComments();
            }
            // Modes 1 and 2 replace the list; mode 3 appends to it.
            if (loadMode == 1 || loadMode == 2) {
                fragment.adapter.clear();
            }


            try { //response au GET
                // Response bytes are decoded as UTF-8 before JSON parsing.
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8")); //les retours sont en UTF-8
                JSONArray flashs = json.getJSONArray("flashs");

                // Parcours les flashs
                for (int i = 0; i < flashs.length(); i++) {
                    // optString/optInt/optBoolean give empty string, 0 or false for missing keys,
                    // so a partial flash still becomes a row instead of failing.
                    JSONObject flash = flashs.getJSONObject(i);
                    FeedItem feedItem = new FeedItem();
                    feedItem.type = 0;
                    feedItem.id = flash.optString("flashId");
                    feedItem.message = flash.optString("message");
                    feedItem.picture = flash.optString("picture");
                    feedItem.author = flash.optString("flasher");
                    feedItem.likeCount = flash.optInt("likesNb"); //How much likes for this flash
                    feedItem.authorPicture = flash.optString("flasher_picture");

                    feedItem.liked = flash.optBoolean("alreadyLiked");
                    feedItem.commentCount = flash.optInt("commentsNb");
                    fragment.adapter.add(feedItem);
                }

                // currentPage advances only after the whole array parses; on a JSON error it keeps
                // the previous page, so a retry asks for the failed page again.
                fragment.currentPage = page;
            } catch (JSONException | UnsupportedEncodingException e) {
                // A parse error marks errorShown, so onFinish can show the error row; items
                // already added before the error stay in the list.
                showError(R.string.errorInternalError);
            }

        }
    }
}
