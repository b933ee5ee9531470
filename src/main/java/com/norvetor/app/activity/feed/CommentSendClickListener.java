/*
 * Sends the typed comment as an AddCommentJob for the fragment's item and current thread, then
 * hides the keyboard and clears the input field.
 */
package com.norvetor.app.activity.feed;

import android.view.View;

import com.norvetor.app.event.AddCommentJob;
import com.norvetor.app.ui.KeyboardUtils;

class CommentSendClickListener implements View.OnClickListener {

    final CommentsFragment fragment;

    CommentSendClickListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String inputText = fragment.inputField.getText().toString();
        fragment.jobManager.addJob(new AddCommentJob(fragment.item.id, fragment.threadId, inputText));

        KeyboardUtils.hideKeyboard(fragment.getActivity());
        // Cleared after queueing, since the job already holds the text.
        fragment.inputField.setText("");
    }
}
