/*
 * Drives a RecyclerView of spot predictions and looks them up on its own background thread. query
 * posts the typed text to a HandlerThread, which builds predictions from the local suggestion
 * table or the API client and posts them to a main-thread Handler. That handler calls
 * publishResults, which replaces the adapter data and informs the OnResultListener. The worker
 * handles one message at a time, so queries run in the order they were sent. Row clicks go through
 * one internal listener to the OnSpotPredictionClickListener, and release stops the thread and
 * cancels pending API requests.
 */
package com.valrotor.bbmap.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.provider.BzMapContract;
import com.valrotor.bbmap.ui.widget.EnhancedRecyclerAdapter;
import com.fenrovo.api.BBKZApiClient;
import com.fenrovo.model.SpotPrediction;
import com.fenrovo.util.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SpotsRecyclerAdapter extends EnhancedRecyclerAdapter<SpotPrediction> {



    private Context mContext;
    private BBKZApiClient mApiClient;

    private OnResultListener mListener;

    private boolean mOfflineSearchEnabled = false;
    private ArrayList<SpotPrediction> mResultList;
    private SpotPrediction[] mSuggestion;
    private OnSpotPredictionClickListener mOnClickListener;
    /**
     * Shared by every row: onBindDataViewHolder stores the row's prediction as the view tag, and
     * this reads it back on click.
     */
    private View.OnClickListener mInternalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SpotPrediction view = (SpotPrediction) v.getTag();
            if (mOnClickListener != null) {
                mOnClickListener.onClickSpotPrediction(view);
            }
        }
    };

    public void setOnSpotPredictionClickListener(OnSpotPredictionClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnSpotPredictionClickListener {
        public void onClickSpotPrediction(SpotPrediction predict);
    }
    private String mQueryString = "";

    /**
     * Started in the constructor and quit in release; every lookup runs on its looper.
     */
    private HandlerThread mHandlerThread = new HandlerThread("SpotsRecyclerAdapter");
    private Handler mHandler;
    /**
     * Bound to the main looper, so publishResults, and with it every data change, runs on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj != null) {
                // The query string travels with its own result in the message data.
                publishResults(msg.getData().getString("query"), (ArrayList<SpotPrediction>) msg.obj);
            }
            return true;
        }
    });

    public SpotsRecyclerAdapter(Context context) {
        mContext = context;

        // The adapter owns this client, and release cancels its requests.
        mApiClient = new BBKZApiClient(context);

        mHandlerThread.start();
        // Messages whose obj is not a CharSequence, including a null query, are ignored. The query
        // string is copied into the reply's data bundle, so the main handler publishes each result
        // with the query that produced it even while newer queries wait.
        mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj instanceof CharSequence) {
                    CharSequence constraint = (CharSequence) msg.obj;
                    ArrayList<SpotPrediction> predictions = performFiltering(constraint);
                    Message message = mMainHandler.obtainMessage();
                    message.obj = predictions;
                    message.getData().putString("query", constraint.toString());
                    mMainHandler.sendMessage(message);
                }

                return true;
            }
        });
    }

    /**
     * After the looper quits, later query calls are dropped because sendMessage to a quit looper
     * fails.
     */
    public void release() {
        mHandlerThread.getLooper().quit();
        mApiClient.cancelAllRequests();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.list_item_search_result, parent, false);
        return new SpotPredictionViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SpotPredictionViewHolder holder = (SpotPredictionViewHolder) viewHolder;
        SpotPrediction item = getData(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(mInternalOnClickListener);
        holder.textViewTitle.setText(item.title);
        holder.textViewSubtitle.setText(item.subtitle);
        // The full-text search entry added by getAutocomplete gets the search icon; every other
        // prediction shows the spots icon.
        if ("search".equals(item.gtype)) {
            holder.imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_search));
        } else {
            holder.imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_spots));
        }
    }

    public void setOfflineSearchEnabled(boolean enabled) {
        mOfflineSearchEnabled = enabled;
    }

    public void setDefaultSuggestion(SpotPrediction[] suggs) {
        mSuggestion = suggs;
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    public String getQueryString() {
        return mQueryString;
    }

    /**
     * Same three cases as SpotsAutocompleteAdapter.getAutocomplete, but online results also get a
     * trailing entry with gtype "search", a title from pattern_search and the raw text as tag,
     * unless ContextUtils.IS_CHINA is set. Runs on the worker thread and never returns null.
     */
    private ArrayList<SpotPrediction> getAutocomplete(CharSequence constraint) {
        Log.i("GifHeaderParser", "Starting autocomplete query for: " + constraint);

        ArrayList<SpotPrediction> predictions = new ArrayList<SpotPrediction>();
        if (constraint.length() > 0) {
            if (mOfflineSearchEnabled) {
                // "bar" becomes "%bar%", matching any title that contains it; the LIMIT in the
                // sort order caps the result at ten rows.
                Cursor c = mContext.getContentResolver().query(
                        BzMapContract.SearchSugg.CONTENT_URI,
                        null,
                        "title like ?",
                        new String[]{"%" + constraint.toString() + "%"},
                        "ranking DESC LIMIT 10");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            SpotPrediction prediction = new SpotPrediction(c);
                            predictions.add(prediction);
                        }
                    } finally {
                        c.close();
                    }
                }
            } else {
                predictions.addAll(Arrays.asList(mApiClient.querySpotPredictions(constraint.toString())));
                if (!ContextUtils.IS_CHINA) {
                    SpotPrediction textSearch = new SpotPrediction();
                    textSearch.gtype = "search";
                    textSearch.title = String.format(mContext.getString(R.string.pattern_search), constraint);
                    textSearch.tag = constraint.toString();
                    predictions.add(textSearch);
                }
            }
        } else if (mSuggestion != null) {
            predictions.addAll(Arrays.asList(mSuggestion));
        }
        return predictions;
    }

    /**
     * Returns null only for a null constraint, which the worker never passes because it handles
     * only CharSequence messages.
     */
    protected ArrayList<SpotPrediction> performFiltering(CharSequence constraint) {
        if (constraint != null) {
            ArrayList<SpotPrediction> predictions = getAutocomplete(constraint);
            if (predictions != null) {
                return predictions;
            }
        }
        return null;
    }

    /**
     * Called on the main thread; updateData receives the new list as an array, and the listener
     * gets its own array made from the same list.
     */
    protected void publishResults(CharSequence cs, ArrayList<SpotPrediction> predictions) {
        mQueryString = cs.toString();
        mResultList = predictions;
        updateData(mResultList.toArray(new SpotPrediction[0]), false, null);

        if (mListener != null && mResultList != null) {
            mListener.onResult(mQueryString, mResultList.toArray(new SpotPrediction[0]));
        }
    }

    /**
     * Returns the title for predictions and falls back to toString for any other object.
     */
    public CharSequence convertResultToString(Object object) {
        if (object instanceof SpotPrediction) {
            SpotPrediction prediction = (SpotPrediction) object;
            return prediction.title;
        }
        return object.toString();
    }

    /**
     * Can be called from any thread; the lookup runs later on the worker, and its results arrive
     * through publishResults.
     */
    public void query(CharSequence constraint) {
        Message message = mHandler.obtainMessage();
        message.obj = constraint;
        mHandler.sendMessage(message);
    }

    /**
     * Holds the icon and the two text views of list_item_search_result so binding needs no view
     * lookups.
     */
    public static class SpotPredictionViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewIcon;
        private TextView textViewTitle;
        private TextView textViewSubtitle;

        public SpotPredictionViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (ImageView) itemView.findViewById(android.R.id.icon);
            textViewTitle = (TextView) itemView.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
