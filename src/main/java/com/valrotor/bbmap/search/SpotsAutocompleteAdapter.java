/*
 * Supplies spot search predictions to a filterable list, as an ArrayAdapter that keeps its own
 * result list instead of the adapter's storage. Its filter fetches predictions for the typed text
 * off the UI thread, either from the local search suggestion table or through the API client. It
 * then swaps them in on the UI thread and passes the query and results to the registered
 * OnResultListener. Empty text yields the default suggestions set through setDefaultSuggestion.
 */
package com.valrotor.bbmap.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.provider.BzMapContract;
import com.fenrovo.api.BBKZApiClient;
import com.fenrovo.model.SpotPrediction;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;

public class SpotsAutocompleteAdapter extends ArrayAdapter<SpotPrediction> implements Filterable {

    private static final String TAG = "SpotsAutocomplete";

    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Current predictions; getCount and getItem read this list instead of ArrayAdapter's own, and
     * each filter pass replaces it rather than editing it.
     */
    private ArrayList<SpotPrediction> mResultList;
    private ArrayList<SpotPrediction> mResultListBuffer;

    private OnResultListener mListener;

    private BBKZApiClient mApiClient;
    private LatLngBounds mBounds;
    private String mQueryString = "";

    /**
     * Picks the local provider over the network API in getAutocomplete, which reads it on the
     * filter's background thread.
     */
    private boolean mOfflineSearchEnabled = false;
    private SpotPrediction[] mSuggestion;

    public SpotsAutocompleteAdapter(Context context, BBKZApiClient client, LatLngBounds bounds) {
        super(context, R.layout.list_item_search_result, android.R.id.text1);
        mApiClient = client;
        mBounds = bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Before the first filter pass the list is filled with what empty text produces: the default
     * suggestions if set, otherwise nothing.
     */
    @Override
    public int getCount() {
        if (mResultList == null) {
            mResultList = getAutocomplete("");
        }
        return mResultList.size();
    }

    public void setOfflineSearchEnabled(boolean enabled) {
        mOfflineSearchEnabled = enabled;
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    public String getQueryString() {
        return mQueryString;
    }

    @Override
    public SpotPrediction getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * super.getView inflates list_item_search_result and fills text1 from getItem; the title and
     * subtitle set here then overwrite that text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        SpotPrediction item = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) view.findViewById(android.R.id.text2);

        title.setText(item.title);
        subtitle.setText(item.subtitle);
        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // Runs on the Filter's background thread, so the blocking provider or API call in
            // getAutocomplete stays off the UI thread; a null constraint leaves the results with
            // null values and count 0.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    ArrayList<SpotPrediction> predictions = getAutocomplete(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            // Runs on the UI thread. The list is replaced first so the notify calls and the
            // listener see the new results; zero results invalidate the data set instead of only
            // refreshing it.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (charSequence != null) {
                    mQueryString = charSequence.toString();
                }
                mResultList = (ArrayList<SpotPrediction>) filterResults.values;
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

                if (mListener != null && mResultList != null) {
                    mListener.onResult(mQueryString, mResultList.toArray(new SpotPrediction[0]));
                }
            }

            // Puts the prediction's title, not its toString, into the text field when a suggestion
            // is picked.
            @Override
            public CharSequence convertResultToString(Object object) {
                if (object instanceof SpotPrediction) {
                    SpotPrediction prediction = (SpotPrediction) object;
                    return prediction.title;
                }
                return super.convertResultToString(object);
            }
        };
        return filter;
    }

    /**
     * Three cases: empty text returns the default suggestions (or an empty list), offline mode
     * queries the local table, and otherwise the API client is called synchronously. The result is
     * never null.
     */
    private ArrayList<SpotPrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        ArrayList<SpotPrediction> predictions = new ArrayList<SpotPrediction>();
        if (constraint.length() > 0) {
            if (mOfflineSearchEnabled) {
                // Matches titles that contain the text anywhere, so "bar" becomes the argument
                // "%bar%"; the LIMIT rides in the sort order, so at most the ten highest-ranked
                // rows come back.
                Cursor c = getContext().getContentResolver().query(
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
                        // Closed in finally so a failing row conversion still releases the cursor.
                        c.close();
                    }
                }
            } else {
                predictions.addAll(Arrays.asList(mApiClient.querySpotPredictions(constraint.toString())));
            }
        } else if (mSuggestion != null) {
            predictions.addAll(Arrays.asList(mSuggestion));
        }
        return predictions;
    }

    public void setDefaultSuggestion(SpotPrediction[] suggs) {
        mSuggestion = suggs;
    }
}
