package com.norvetor.app.activity.feed;

import android.view.View;
import android.widget.AdapterView;

class FeedItemClickListener implements AdapterView.OnItemClickListener { //clic sur un élément dans la liste

    final FeedListFragment fragment;

    FeedItemClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Tapping the error row retries the page that failed, in append mode: page 0 when the error
        // row is alone in the list, otherwise the page after the last one loaded.
        if (((FeedItem) fragment.adapter.getItem(position)).type == 2) { //Erreur connexion
            int page = fragment.adapter.getCount() == 1 ? fragment.currentPage : fragment.currentPage + 1;
            fragment.loadPage(page, 3); //alors on réessai
        } else if (((FeedItem) fragment.adapter.getItem(position)).type == 0) { //si entrée
            // Toggle the display of the message over the picture
            ((FeedItem) fragment.adapter.getItem(position)).messageHidden = !((FeedItem) fragment.adapter.getItem(position)).messageHidden;
            // The message flag lives on the item, so the list must rebind for the row to show or
            // hide the text.
            fragment.adapter.notifyDataSetChanged(); //données changées
        }
    }
}
