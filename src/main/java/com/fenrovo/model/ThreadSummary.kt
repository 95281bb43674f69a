package com.fenrovo.model

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.valrotor.bbmap.R
import com.zenbevio.android.common.ui.ads.LoadAdTask

class ThreadSummary : Model() {
    var link: String? = null
    var title: String? = null
    var ad_type: Int = 0
    var sieve: String? = null
    var meta: String? = null
    var image: String? = null
    var preview: Array<String> = arrayOf()
    var ad_id: String? = null
    var ad_refresh_rate: Int = 0
    var forum: String? = null
    var forumid: String? = null
    var memberurl: String? = null
    var username: String? = null
    var avatar: String? = null
    var dateline: String? = null
    var prefix: String? = null
    // Formatted cache of the title
    private var mFormattedTitle: CharSequence? = null
    // Formatted cache of the metadata
    private var mFormattedMeta: CharSequence? = null
    // Formatted cache of the preview
    private var mFormattedPreview: CharSequence? = null
    var userinfo: String? = null

    /**
     * Transient so field-based serializers skip the ad task.
     */
    @Transient
    var adTask: LoadAdTask? = null

    /**
     * Only userinfo is decoded; the title, meta and preview are parsed when formatted.
     */
    fun decodeHtml() {
        userinfo = decodeHtmlAttr(userinfo)
    }

    /**
     * Built once and cached, so later changes to title are not reflected. An empty title returns
     * null and is retried on the next call. Only the first call's context supplies the color.
     */
    fun getFormattedTitle(context: Context): CharSequence? {
        // This logic is a bit complicated, so we'll only generate the Spanned the
        // first time we need it.
        if (mFormattedTitle == null && !TextUtils.isEmpty(title)) {
            val style = Html.fromHtml(title)
            val span = SpannableStringBuilder(style)
            // Every StyleSpan range, such as bold or italic, also gets the highlight color. The
            // original style stays.
            val spans = span.getSpans(0, style.length, StyleSpan::class.java)
            val color = context.resources.getColor(R.color.thread_title_highlight)
            for (s in spans) {
                // Color styled text with the highlight color
                val start = span.getSpanStart(s)
                val end = span.getSpanEnd(s)
                span.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            mFormattedTitle = span
        }
        return mFormattedTitle
    }

    /**
     * The cached result is plain text, so markup in meta is dropped.
     */
    fun getFormattedMeta(): CharSequence? {
        // This logic is a bit complicated, so we'll only generate the Spanned the
        // first time we need it.
        if (mFormattedMeta == null && !TextUtils.isEmpty(meta)) {
            val style = Html.fromHtml(meta)
            mFormattedMeta = style.toString()
            // A non-blank sieve is prefixed, e.g. sieve "Tips" and meta "3 replies" give "Tips · 3
            // replies".
            if (sieve != null && !sieve!!.isBlank()) {
                mFormattedMeta = "$sieve · $mFormattedMeta"
            }
        }
        return mFormattedMeta
    }

    /**
     * Unlike the title and meta, this builds even when preview is empty and caches an empty span.
     */
    fun getFormattedPreview(context: Context): CharSequence? {
        // This logic is a bit complicated, so we'll only generate the Spanned the
        // first time we need it.
        if (mFormattedPreview == null) {
            val previewBuilder = StringBuilder()
            for (p in preview!!) {
                // Joins entries with " ... ", e.g. ["a", "b"] gives "a ... b". The separator is
                // added only once text exists, so a leading empty entry gets none.
                if (previewBuilder.length > 0) previewBuilder.append(" ... ")
                previewBuilder.append(p)
            }
            val style = Html.fromHtml(previewBuilder.toString())
            val span = SpannableStringBuilder(style)
            val spans = span.getSpans(0, style.length, StyleSpan::class.java)
            val color = context.resources.getColor(R.color.thread_preview_highlight)
            for (s in spans) {
                // Replace styled text with a highlight background
                val start = span.getSpanStart(s)
                val end = span.getSpanEnd(s)
                // The background replaces the style, so bold or italic markup shows only as
                // highlight in the preview.
                span.setSpan(BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Also remove this span
                span.removeSpan(s)
            }
            mFormattedPreview = span
        }
        return mFormattedPreview
    }

    interface OnClickUrlListener {
        fun onClickUrl(url: String)
    }
}
