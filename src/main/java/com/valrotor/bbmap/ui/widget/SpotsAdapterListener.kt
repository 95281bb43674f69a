/*
 * Callbacks from a spot list for tapping a spot or saving it.
 */
package com.valrotor.bbmap.ui.widget

import android.view.View
import com.fenrovo.model.Spot

interface SpotsAdapterListener {
    fun onSpotClick(v: View,spot: Spot)
    fun onSaveSpotClick(v: View,spot: Spot)
}
