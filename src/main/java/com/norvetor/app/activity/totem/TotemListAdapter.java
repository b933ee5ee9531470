/*
 * Array adapter for Totem items. Each row shows the totem name in the LobsterTwo font and a
 * picture that Picasso loads through a TotemImageTarget.
 */
package com.norvetor.app.activity.totem;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvetor.app.R;
import com.norvetor.app.helper.TotemHelper.Totem;
import com.norvetor.app.ui.FontLoader;

public class TotemListAdapter extends ArrayAdapter {

    Context context;
    LayoutInflater inflater;
    Typeface font;

    public TotemListAdapter(Context context, LayoutInflater inflater) {
        // The layout and text view ids go to the base class, though getView inflates and binds
        // rows itself.
        super(context, R.layout.listview_totem, R.id.item_totem_name);
        // Loaded once here and applied to every row's name.
        font = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", context);
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Totem item = (Totem) getItem(position);

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_totem, parent, false);
        }

        // Views are looked up on every call, since no holder is kept in the row tag.
        TextView itemNameView = (TextView) convertView.findViewById(R.id.item_totem_name);
        final ImageView itemPicView = (ImageView) convertView.findViewById(R.id.item_totem_pic);

        itemNameView.setText(item.name);
        itemNameView.setTypeface(font);
        // An empty picture URL skips loading and clears a recycled row's previous image.
        if (!item.picture.isEmpty()) {
            // Picasso is given the application context, and each call creates a new target for the
            // row's image view.
            Picasso.with(context.getApplicationContext())
                    .load(item.picture)
                    .into(new TotemImageTarget(this, itemPicView));
        } else {
            itemPicView.setImageDrawable(null);
        }
        return convertView;
    }

}
