/*
 * Groups spot and gazetteer prediction arrays, which both start empty, with a permission flag and
 * an optional pager.
 */
package com.fenrovo.model

import com.valrotor.bbmap.db.view.SpotWithMeta

class BoundSpots {
    var permission: Boolean = false
    var allalone: Int = 0
    var pager: BzPager? = null

    var gazetteer: Array<SpotPrediction> = arrayOf()
    var spots: Array<SpotWithMeta> = arrayOf()
}
