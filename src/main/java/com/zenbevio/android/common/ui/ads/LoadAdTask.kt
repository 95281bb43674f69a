package com.zenbevio.android.common.ui.ads

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.valrotor.bbmap.databinding.AdFbNativeBannerSpotListBinding
import com.valrotor.bbmap.databinding.AdmobAdSpotListBinding
import com.zenbevio.android.common.R
import com.zenbevio.android.common.databinding.AdFbNativeBannerBinding
import com.zenbevio.android.common.databinding.AdmobAdBinding

/**
 * One ad of a row list: run() requests it, and setAdContainer() names the container of the row
 * that currently shows it. Once both are there, the recycler's layout for the ad's type is
 * inflated into the container; without a loaded ad the container stays empty.
 */
class LoadAdTask internal constructor(
    val adType: String,
    val adId: String,
    private val recycler: AdViewRecycler
) {
    private var adContainer: ViewGroup? = null
    private var requested = false
    private var ad: Any? = null

    fun setAdContainer(container: ViewGroup?) {
        // A recycled row may still hold the view of another ad.
        container?.removeAllViews()
        adContainer = container
        showAd()
    }

    /**
     * Requests the ad once from its network's SDK: a native banner ad for FB_NATIVE_BANNER, the
     * native ad loader with the recycler's keyword for ADMOB_NATIVE and DFP.
     */
    fun run() {
        if (!AdUtils.isEnabled || requested) {
            return
        }
        requested = true
        if (adType == AdType.FB_NATIVE_BANNER) {
            val bannerAd = NativeBannerAd(recycler.context, adId)
            bannerAd.setAdListener(object : NativeAdListener {
                override fun onAdLoaded(ad: Ad) = onLoaded(bannerAd)
            })
            bannerAd.loadAd()
        } else {
            val request = AdRequest.Builder().apply { recycler.keyword?.let { addKeyword(it) } }.build()
            AdLoader.Builder(recycler.context, adId).forNativeAd { onLoaded(it) }.build().loadAd(request)
        }
    }

    private fun onLoaded(loaded: Any) {
        ad = loaded
        showAd()
    }

    private fun showAd() {
        val container = adContainer ?: return
        val inflater = LayoutInflater.from(container.context)
        when (val loaded = ad) {
            is NativeBannerAd -> {
                val (title, subtitle, action) = if (recycler.fbNativeBannerAdLayoutResId == R.layout.ad_fb_native_banner) {
                    AdFbNativeBannerBinding.inflate(inflater, container, true).run { Triple(title, subtitle, buttonAction) }
                } else {
                    AdFbNativeBannerSpotListBinding.inflate(inflater, container, true).run { Triple(title, subtitle, buttonAction) }
                }
                fill(title, subtitle, action, loaded.advertiserName, loaded.adBodyText, loaded.adCallToAction)
            }
            is NativeAd -> {
                val (title, body, action) = if (recycler.gmaNativeAdLayoutResId == R.layout.admob_ad) {
                    AdmobAdBinding.inflate(inflater, container, true).run { Triple(title, body, buttonAction) }
                } else {
                    AdmobAdSpotListBinding.inflate(inflater, container, true).run { Triple(title, body, buttonAction) }
                }
                fill(title, body, action, loaded.headline, loaded.body, loaded.callToAction)
            }
        }
    }

    private fun fill(title: TextView, text: TextView, action: Button, titleText: String?, bodyText: String?, actionText: String?) {
        title.text = titleText
        text.text = bodyText
        action.text = actionText
    }

    /**
     * Called by AdViewRecycler when the row list no longer shows this ad.
     */
    internal fun recycle() {
        adContainer?.removeAllViews()
        adContainer = null
    }
}
