/*
 * HTTP handler for the comment page request. onSuccess replaces the adapter contents with the
 * parsed comments and stores thread_id. onFailure shows a toast, or logs out on a 401. onFinish
 * runs after either callback: it hides the loading view, and when there was no error it enables
 * input, shows the empty view if no comments came and clears the sent-comment cache.
 */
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

class CommentsResponseHandler extends AsyncHttpResponseHandler {

    final CommentsFragment fragment;
    /**
     * Set only through showError, so a 401 logout leaves it false and onFinish still enables
     * input.
     */
    boolean hasError = false;

    CommentsResponseHandler(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    private void showError(int resource) {
        hasError = true;
        Toast.makeText(fragment.getActivity(), resource, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Skipped once the fragment is detached, since both the toast and the logout need an
        // activity.
        if (null != fragment.getActivity()) {
            if (500 == statusCode) {
                showError(R.string.errorInternalError);
            } else if (401 == statusCode) {
                fragment.prefs.logout(fragment.getActivity());
            } else {
                showError(R.string.errorConnexionServeur);
            }
        }
    }

    @Override
    public void onFinish() {
        // A null adapter means the fragment's view was never created, so nothing is touched.
        if (null != fragment.adapter) {
            fragment.loadingContainer.setVisibility(View.GONE);

            if (!hasError) {
                if (fragment.adapter.getCount() == 0) {
                    fragment.emptyContainer.setVisibility(View.VISIBLE);
                }
                fragment.inputField.setEnabled(true);

                fragment.commentCache.clearSentComments();
            }

            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (null != fragment.adapter) {
            // The list is cleared before parsing, so a JSON error partway through leaves only the
            // comments parsed before it.
            fragment.adapter.clear();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                fragment.threadId = json.getString("thread_id");
                JSONArray comments = json.getJSONArray("comments");
                JSONObject author;
                FeedComment item;
                for (int i = 0; i < comments.length(); i++) {
                    author = comments.getJSONObject(i);
                    item = new FeedComment();
                    // optString returns an empty string for a missing field, which the adapter
                    // treats as no picture.
                    item.name = author.optString("name");
                    item.picture = author.optString("picture");
                    item.message = author.optString("message");
                    fragment.adapter.add(item);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
                showError(R.string.errorInternalError);
            }
        }
    }
}
