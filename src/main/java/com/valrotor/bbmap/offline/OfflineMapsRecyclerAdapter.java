/*
 * Backs the offline-map RecyclerView with an array of BzOfflineMap, binding each element to a
 * MapListItemViewHolder. Clicks reach the listener through view tags. updateData either swaps the
 * array and redraws everything, or, when the rows line up by code, copies the changed fields into
 * the existing objects and rebinds only the visible rows. That lighter path avoids a full redraw
 * on each provider change.
 */
package com.valrotor.bbmap.offline;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrotor.bbmap.R;
import com.fenrovo.model.BzOfflineMap;

public class OfflineMapsRecyclerAdapter extends RecyclerView.Adapter<MapListItemViewHolder> {

    private OfflineMapsAdapter.OnOfflineMapClickListener mListener;

    // Stores all the data
    private BzOfflineMap[] mData;

    // Inflate layout items and create the ViewHolder
    @Override
    public MapListItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflate a new view and set it's holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline_map, parent, false);
        return new MapListItemViewHolder(view);
    }

    // Bind the data to the recycler view
    @Override
    public void onBindViewHolder(MapListItemViewHolder viewHolder, int i) {
        // When getItemCount is above 0, mData is non-null and i is below its length.
        BzOfflineMap offlineMap = mData[i];
        viewHolder.setOfflineMap(offlineMap);

        viewHolder.mButtonMore.setTag(offlineMap);
        viewHolder.mButtonMore.setOnClickListener(mOnMenuClickListener);

        // mOnMapClickListener and updateData both read the holder back from the item view's tag.
        viewHolder.itemView.setTag(viewHolder);
        viewHolder.itemView.setOnClickListener(mOnMapClickListener);
    }

    // Total number of items
    @Override
    public int getItemCount() {
        // A null array, as set by onLoaderReset, counts as an empty list.
        return mData == null ? 0 : mData.length;
    }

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

    /**
     * The array is replaced and a full refresh runs when either array is null, the lengths differ,
     * or a code differs at some position. Take old [A,B,C] and new [A,C,B]: at i=1 the codes B and
     * C differ, so mData becomes the new array. If new is [A,B,C] with only B's state changed,
     * each old object gets hasUpdate, total_downloaded_size and state copied in, and only the
     * visible rows are redrawn.
     */
    public void updateData(LinearLayoutManager layoutManager, BzOfflineMap[] measureOptions) {
        boolean dataInvalidated = true;
        if(mData == null || measureOptions == null || measureOptions.length != mData.length) {
            mData = measureOptions;
        }
        else {
            dataInvalidated = false;
            for(int i=0;i<measureOptions.length;++i) {
                BzOfflineMap nOp = measureOptions [i];
                BzOfflineMap oOp = mData[i];
                if(!nOp.code.equals(oOp.code)) {
                    dataInvalidated = true;
                    // data is not ordered in the same way => update mData
                    mData = measureOptions;
                    break;
                }
                else {
                    // update every mData fields
                    oOp.hasUpdate = nOp.hasUpdate;
                    oOp.total_downloaded_size = nOp.total_downloaded_size;
                    oOp.state = nOp.state;
                }
            }
        }
        if(dataInvalidated) {
            notifyDataSetChanged();
        }
        else {
            // With nothing laid out, both positions are -1. The loop then checks only -1, which
            // finds no view.
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            for(int i = firstPos;i<=lastPos;++i) {
                View listVisibleItemView = layoutManager.findViewByPosition(i);
                // A position in the visible range may have no attached view yet, so a null view is
                // skipped.
                if(listVisibleItemView!=null) {
                    MapListItemViewHolder listViewProgressHolder = (MapListItemViewHolder)listVisibleItemView.getTag();
                    // The holder's own map is passed back in, so the row redraws with the fields
                    // just copied into it.
                    listViewProgressHolder.setOfflineMap(listViewProgressHolder.mOfflineMap);
                }
            }
        }
    }

    public void setOnMenuClickListener(OfflineMapsAdapter.OnOfflineMapClickListener listener) {
        this.mListener = listener;
    }
}
