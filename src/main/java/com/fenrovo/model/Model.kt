/*
 * Shared base for models that turn HTML-escaped attribute text into plain strings.
 */
package com.fenrovo.model

import android.text.Html
import android.text.TextUtils

import com.fenrovo.util.ContextUtils

abstract class Model {
    /**
     * Null gives an empty string; other text is passed through Html.fromHtml only when
     * ContextUtils.IS_CHS is true, and is otherwise returned as it is.
     */
    protected fun decodeHtmlAttr(value: String?): String {
        if (value == null) return ""
        return if (TextUtils.isEmpty(value)) {
            value
        } else if (ContextUtils.IS_CHS) {
            Html.fromHtml(value).toString()
        } else {
            value
        }
    }
}
