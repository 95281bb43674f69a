/*
 * Offers a CursorAdapter that turns each cursor row into a BzOfflineMap, shows it through
 * MapListItemViewHolder, and sends row and menu-button clicks to one listener. It also declares
 * the listener interface that OfflineMapsRecyclerAdapter and the activity use. Rows are wrapped
 * afresh on every bind, and the click target is found again from view tags.
 */
package com.valrotor.bbmap.offline;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.valrotor.bbmap.R;
import com.fenrovo.model.BzOfflineMap;

public class OfflineMapsAdapter extends CursorAdapter {

    private OnOfflineMapClickListener mListener;

    interface OnOfflineMapClickListener {
        void onClickOfflineMap(View view, BzOfflineMap offlineMap);
        void onMenuButtonClick(View view, BzOfflineMap measureOption);
    }

    public OfflineMapsAdapter(Context context, Cursor c) {
        // The true argument turns on auto-requery, so the cursor is requeried when its content
        // changes.
        super(context, c, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflate a new view and set it's holder
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_offline_map, viewGroup, false);
        MapListItemViewHolder viewHolder = new MapListItemViewHolder(view);
        // The holder is kept as the root view's tag so bindView and mOnMapClickListener can fetch
        // it without extra lookups.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // call the viewholder and set the data to the views
        MapListItemViewHolder viewHolder = (MapListItemViewHolder) view.getTag();
        BzOfflineMap offlineMap = new BzOfflineMap(cursor);
        viewHolder.setOfflineMap(offlineMap);
        // The map sits in the button's tag, which lets the one shared menu listener know which row
        // was tapped.
        viewHolder.mButtonMore.setTag(offlineMap);
        viewHolder.mButtonMore.setOnClickListener(mOnMenuClickListener);

        viewHolder.itemView.setOnClickListener(mOnMapClickListener);
    }

    /**
     * One listener instance serves every row. Clicks made before setOnMenuClickListener is called
     * are dropped.
     */
    private View.OnClickListener mOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MapListItemViewHolder viewHolder = (MapListItemViewHolder)view.getTag();
            if(mListener != null) {
                mListener.onClickOfflineMap(view, viewHolder.mOfflineMap);
            }
        }
    };

    private View.OnClickListener mOnMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BzOfflineMap offlineMap = (BzOfflineMap)view.getTag();
            if(mListener != null) {
                mListener.onMenuButtonClick(view, offlineMap);
            }
        }
    };

    public void setOnMenuClickListener(OnOfflineMapClickListener listener) {
        this.mListener = listener;
    }
}
