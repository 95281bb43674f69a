/*
 * Builds a signed request to BzSettings.API_PATH on top of JsonStringRequest. The constructor adds
 * api_m and hashes the sorted query params together with the access token, client id, secret and
 * API key into api_sig. It then adds api_s, api_c and api_v, which are not covered by the
 * signature. The parent class later turns the final map into the URL. Requests time out after 5
 * seconds and are retried once.
 */
package com.fenrovo.android.vbapi

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.fenrovo.android.BzSettings
import com.fenrovo.android.models.ApiInitResult
import com.fenrovo.util.SecurityUtils
import java.net.URLEncoder
import java.util.HashMap
import java.util.TreeSet

class VbApiRequest : JsonStringRequest {

    val apiInitResult: ApiInitResult;
    val api: String;

    constructor(apiInitResult: ApiInitResult, api: String, queryParams: MutableMap<String, String>?, data: Map<String, String>?,
                  listener: Response.Listener<String>,
                  errorListener: Response.ErrorListener) : super(BzSettings.API_PATH, queryParams, data, listener, errorListener) {
        this.apiInitResult = apiInitResult
        this.api = api
        // 5000 ms timeout, one retry, and Volley's default backoff multiplier.
        this.retryPolicy = DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // When non-null this is the caller's own map, so the added keys also appear in it.
        val queryParams = super.queryParams?: hashMapOf()
        queryParams["api_m"] = api

        var sigBase = ""
        // Keys are signed in natural String order, so the signature does not depend on map
        // iteration order.
        val sortedKeys = TreeSet<String>(queryParams.keys)

        var first = true
        sortedKeys.forEach {
            val key = it
            if (key.endsWith("[]")) {
                // array params are signed as key[0]=..&key[1]=.. per comma-separated item
                var values = queryParams.get(it)
                if (values != null) {
                    // Example: ids[]="4,5" is signed as "ids%5B0%5D=4&ids%5B1%5D=5", whereas the
                    // URL itself sends ids[]=4&ids[]=5.
                    values.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                            .forEachIndexed { index, value ->
                        if (first) {
                            first = false
                        } else if (sigBase.isNotBlank()) {
                            sigBase += "&"
                        }
                        sigBase += URLEncoder.encode(key.replace("[]", "["+index+"]"), "utf-8") + "=" + URLEncoder.encode(value, "utf-8")
                    }
                }
            } else {
                if (first) {
                    first = false
                } else if (sigBase.isNotBlank()) {
                    sigBase += "&"
                }
                // Plain keys go in unencoded; only their values are URL-encoded.
                sigBase += key + "=" + URLEncoder.encode(queryParams[key], "utf-8")

            }
        }

        // The secrets are appended right after the last pair with no separator.
        sigBase += BzSettings.VB_ACCESS_TOKEN + apiInitResult.apiclientid + apiInitResult.secret + BzSettings.VB_API_KEY

        queryParams["api_sig"] = SecurityUtils.md5(sigBase)
        queryParams["api_s"] = BzSettings.VB_ACCESS_TOKEN
        queryParams["api_c"] = apiInitResult.apiclientid
        queryParams["api_v"] = apiInitResult.apiversion.toString()
        // The updated map is stored before getUrl can build and cache the URL.
        this.queryParams = queryParams

    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val defaultValue = emptyMap<String, String>()
        var httpHeaders = super.getHeaders()
        // The empty default header map is replaced with a mutable HashMap before the User-Agent is
        // set.
        if (httpHeaders == defaultValue) {
            httpHeaders = HashMap()
        }
        httpHeaders!!["User-Agent"] = BzSettings.HTTP_USER_AGENT
        return httpHeaders
    }
}
