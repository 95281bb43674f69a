/*
 * Callback that receives a search query together with the predictions found for it.
 */
package com.valrotor.bbmap.search;

import com.fenrovo.model.SpotPrediction;

public interface OnResultListener {
    public void onResult(String query, SpotPrediction[] result);
}
