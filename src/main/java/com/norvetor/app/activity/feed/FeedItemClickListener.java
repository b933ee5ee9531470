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

        // Tapping the error row retries the current page in append mode.
        if (((FeedItem) fragment.adapter.getItem(position)).type == 2) { //Erreur connexion (seulement si pas d'entrées dans la liste)
            fragment.loadPage(fragment.currentPage, 3); //alors on réessai
        } else if (((FeedItem) fragment.adapter.getItem(position)).type == 0) { //si entrée
            // Toggle the display of the message over the picture
            ((FeedItem) fragment.adapter.getItem(position)).messageHidden = !((FeedItem) fragment.adapter.getItem(position)).messageHidden;
            // The message flag lives on the item, so the list must rebind for the row to show or
            // hide the text.
            fragment.adapter.notifyDataSetChanged(); //données changées
        }
    }
}
