/*
 * Base activity that tracks whether it is resumed, applies a stored Chinese locale choice before
 * its context is attached, and slides registered header and footer views in or out of sight.
 * attachBaseContext reads "pref_locale" from the default shared preferences and, when it is set,
 * wraps the incoming context in one with the chosen locale before initializing shared settings.
 * Views must be registered before the show or hide calls for them to animate. Headers and footers
 * each keep their own shown flag, so a repeated call with the same state does nothing.
 */
package com.valrotor.bbmap.ui

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import com.valrotor.bbmap.R
import com.fenrovo.android.BzSettings
import com.fenrovo.util.ContextUtils
import java.util.ArrayList
import java.util.Locale

open class BaseActivity : com.zenbevio.android.common.ui.BaseActivity() {
    companion object {
        protected const val HEADER_HIDE_ANIM_DURATION = 300
    }

    /**
     * True between onResume and onPause; only this class sets it.
     */
    protected var isActivated = false
        private set
    /**
     * Both flags start true, so a first call with show=true returns early without animating.
     */
    private var mHeaderViewsShown = true
    private var mFooterViewsShown = true
    private val mHideableHeaderViews = ArrayList<View>()
    private val mHideableFooterViews = ArrayList<View>()

    override fun onResume() {
        super.onResume()
        isActivated = true
    }

    override fun onPause() {
        super.onPause()
        isActivated = false
    }

    override fun attachBaseContext(newBase: Context) {
        val preference = PreferenceManager.getDefaultSharedPreferences(newBase)
        val locale = preference.getString("pref_locale", "")
        // A blank or missing value keeps the system locale and the original context.
        if(locale.isNullOrBlank()){
            super.attachBaseContext(newBase)
        } else {
            val res = newBase.resources
            val config = res.configuration
            val newConfig = Configuration(config)
            // Any non-blank value other than "zh_CN" selects traditional Chinese; the process-wide
            // default locale is changed as well.
            if("zh_CN" == locale){
                newConfig.locale = Locale.SIMPLIFIED_CHINESE
                Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
            } else {
                newConfig.locale = Locale.TRADITIONAL_CHINESE
                Locale.setDefault(Locale.TRADITIONAL_CHINESE)
            }
            val context = newBase.createConfigurationContext(newConfig)
            super.attachBaseContext(context)
        }
        // Runs after super.attachBaseContext in both branches, so these resources come from the
        // localized context when one was made.
        ContextUtils.IS_CHS = resources.getBoolean(R.bool.is_chs)
        BzSettings.init(this)
    }

    protected fun hasHideableViewsShown(): Boolean {
        // True only when both groups are shown; hiding either group makes it false.
        return mHeaderViewsShown && mFooterViewsShown
    }

    protected fun registerHideableHeaderView(view: View) {
        mHideableHeaderViews.add(view)
    }

    protected fun registerHideableFooterView(view: View) {
        mHideableFooterViews.add(view)
    }

    protected fun showOrHideHideableViews(show: Boolean){
        showOrHideHeaderViews(show)
        showOrHideFooterViews(show)
    }

    protected fun showOrHideHeaderViews(show: Boolean) {
        if (show == mHeaderViewsShown) {
            return
        }
        mHeaderViewsShown = show
        for (view in mHideableHeaderViews) {
            if (show) {
                ViewCompat.animate(view)
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(HEADER_HIDE_ANIM_DURATION.toLong())
                        .setInterpolator(DecelerateInterpolator()).withLayer()
            } else {
                // Moves the view up by its bottom coordinate, so a header with top 0 and bottom
                // 120 shifts by -120 px, just off the top edge; withLayer draws it on a hardware
                // layer during the animation.
                ViewCompat.animate(view)
                        .translationY(-view.bottom.toFloat())
                        .alpha(0f)
                        .setDuration(HEADER_HIDE_ANIM_DURATION.toLong())
                        .setInterpolator(DecelerateInterpolator()).withLayer()
            }
        }
    }

    protected fun showOrHideFooterViews(show: Boolean) {
        if (show == mFooterViewsShown) {
            return
        }
        mFooterViewsShown = show
        for (view in mHideableFooterViews) {
            if (show) {
                ViewCompat.animate(view)
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(HEADER_HIDE_ANIM_DURATION.toLong())
                        .setInterpolator(DecelerateInterpolator()).withLayer()
            } else {
                // Moves the view down by its own height, so a footer with top 1800 and bottom 1920
                // shifts 120 px down; footers reuse the 300 ms header duration.
                ViewCompat.animate(view)
                        .translationY((view.bottom - view.top).toFloat())
                        .alpha(0f)
                        .setDuration(HEADER_HIDE_ANIM_DURATION.toLong())
                        .setInterpolator(DecelerateInterpolator()).withLayer()
            }
        }
    }
}
