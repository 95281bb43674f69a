/*
 * Wraps a Volley request whose response body is decoded into a String and handed to a listener. It
 * sends GET when no form data is given and POST with that data otherwise. The URL is built lazily
 * on the first getUrl call from baseUrl and queryParams, and then cached. Subclasses can therefore
 * replace queryParams in their constructor before any URL is built. Every request carries the
 * app's User-Agent header.
 */
package com.fenrovo.android.vbapi

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.fenrovo.android.BzSettings
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

open class JsonStringRequest : Request<String> {

    private var listener: Response.Listener<String>
    var queryParams: MutableMap<String, String>?
    private var baseUrl: String
    val data: Map<String, String>?

    private val PROTOCOL_CHARSET = "utf-8"
    /**
     * Cached full URL; stays empty until getUrl first builds it.
     */
    private var mUrl = ""

    /**
     * The HTTP method is fixed here: a null data map means GET, and any non-null map (even an
     * empty one) means POST.
     */
    constructor(baseUrl: String, queryParams: MutableMap<String, String>?, data: Map<String, String>?, listener: Response.Listener<String>,
                errorListener: Response.ErrorListener) : super(if (data == null) Method.GET else Method.POST, baseUrl, errorListener) {
        this.baseUrl = baseUrl
        this.queryParams = queryParams
        this.data = data
        this.listener = listener
    }

    /**
     * Example: baseUrl "x?a=1" with {api_m=foo, ids[]=1,2,} gives
     * "x?a=1&api_m=foo&ids[]=1&ids[]=2". Trailing empty items from the split are dropped, and keys
     * are never URL-encoded.
     */
    private fun buildUrl() {
        try {
            var encParams: String
            // With no query map the URL is just baseUrl.
            val queryParams = this.queryParams ?: run {
                mUrl = baseUrl
                return
            }
            val builder = arrayListOf<String>()
            val boundParamNames = listOf("api_m", "bound")

            // these params are taken out of the map and placed first, unencoded
            boundParamNames.forEach {
                // Removing the entry mutates the map the caller passed in, which keeps these
                // params from being written a second time by the loop below.
                if (queryParams.containsKey(it)) {
                    var boundStr = it + "=" + (queryParams.remove(it) ?: "")
                    builder.add(boundStr)
                }
            }

            // Apart from api_m and bound, params appear in the map's own iteration order.
            queryParams.entries.forEach {
                val key = it.key
                val value = it.value
                if (key.endsWith("[]")) {
                    // array params are sent as one key=value pair per comma-separated item
                    value.split(",").dropLastWhile { it.isEmpty() }.forEach {
                        encParams = key + "=" + URLEncoder.encode(it, PROTOCOL_CHARSET)
                        builder.add(encParams)
                    }
                } else {
                    encParams = key + "=" + URLEncoder.encode(value, PROTOCOL_CHARSET)
                    builder.add(encParams)
                }
            }
            val queryParamsStr = builder.joinToString("&")

            // Appends with "&" when baseUrl already has a query string, otherwise starts one with
            // "?".
            mUrl = baseUrl + (if (baseUrl.contains("?")) "&" else "?") + queryParamsStr
        } catch (e: AuthFailureError) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun getUrl(): String {
        // Once built, the URL is reused, so changes to queryParams after the first call are
        // ignored.
        if (mUrl.isBlank()) {
            buildUrl()
        }
        return mUrl
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String>? {
        // Volley form-encodes these pairs as the POST body.
        return data
    }

    /**
     * The charset comes from the response Content-Type header, with utf-8 used when none is given.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        var parsed: String
        try {
            parsed = String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers,
                            PROTOCOL_CHARSET)))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        }

        // The cache entry is derived from the response's caching headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
    }

    /**
     * Exceptions thrown by the listener are printed and swallowed instead of reaching Volley's
     * delivery thread.
     */
    override fun deliverResponse(response: String) {
        try {
            listener.onResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // Volley's default header map is an immutable empty map. Any empty result is therefore
        // swapped for a HashMap so the put below works.
        val defaultValue = emptyMap<String, String>()
        var httpHeaders = super.getHeaders()
        if (httpHeaders == null || httpHeaders == defaultValue) {
            httpHeaders = HashMap()
        }
        httpHeaders!!["User-Agent"] = BzSettings.HTTP_USER_AGENT
        return httpHeaders
    }
}
