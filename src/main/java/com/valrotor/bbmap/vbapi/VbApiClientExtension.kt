/*
 * Extension functions on VbApiClient that each build a parameter map naming one action for the
 * "map" endpoint, queue it on the client's Volley request queue and turn the JSON reply into a
 * model with Gson. The suspend functions wrap the Volley callbacks in suspendCoroutine and resume
 * once with the parsed result, or null on error. createSpot is the exception: it always resumes
 * with the spot it was given. The sync and push functions block the calling thread on a
 * RequestFuture and return null on any failure. Every function except querySpotPredictions first
 * needs apiInitResult to be non-null; when it is null they return null, return the input spot, or
 * send nothing.
 */
package com.valrotor.bbmap.vbapi

import android.text.TextUtils
import com.android.volley.Response
import com.android.volley.toolbox.RequestFuture
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.fenrovo.android.BzSettings
import com.fenrovo.android.vbapi.JsonStringRequest
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiRequest
import com.fenrovo.model.BoundSpots
import com.fenrovo.model.BzCheckChinaResult
import com.fenrovo.model.BzLinkerResult
import com.fenrovo.model.BzNote
import com.fenrovo.model.BzNoteResult
import com.fenrovo.model.BzOfflineMapPathsResult
import com.fenrovo.model.BzSearchResult
import com.fenrovo.model.BzSpotCreationResult
import com.fenrovo.model.BzSyncResult
import com.fenrovo.model.DiscoverSpotsResult
import com.fenrovo.model.SpotDetail
import com.fenrovo.model.SpotDetailResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches a discover listing. gid is sent only with a non-blank gtype, sort is always sent, and
 * tag, cursor, filters and base coordinates are sent only when they are set.
 */
suspend fun VbApiClient.discover(gtype: String, gid: String, filters: Array<String>?,
                                 tag: String?,
                                 basis: LatLng?,
                                 sort: String, cursor: Int): DiscoverSpotsResult? {
    // The continuation is resumed on exactly one path: the response listener, the error listener,
    // or the missing-apiInitResult branch.
    return suspendCoroutine { cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            // The action is chosen by the presence of this key, so its value is left empty.
            params["discover"] = ""
            // A blank gtype also drops gid, even when gid is non-empty.
            if (!gtype.isBlank()) {
                params["gtype"] = gtype
                params["gid"] = gid
            }
            params["sort"] = sort
            // Base coordinates are sent only for sort "1". With any other sort, a given basis is
            // ignored.
            if (sort == "1" && basis != null) {
                params["baselat"] = basis.latitude.toString()
                params["baselng"] = basis.longitude.toString()
            }
            // -1 is the "no cursor" value. Any other value, 0 included, is sent.
            if (cursor != -1) {
                params["cursor"] = cursor.toString()
            }
            // TextUtils.isEmpty already covers null. The explicit null check lets the compiler
            // smart-cast tag to String.
            if(!TextUtils.isEmpty(tag) && tag != null){
                params["tag"] = tag
            }

            if (filters != null) {
                // All filters are joined into one comma-separated value under "filter[]", e.g.
                // ["a","b"] becomes "a,b". An empty array still sends an empty value.
                params["filter[]"] = TextUtils.join(",", filters)
            }
            val request =
                VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                    val discover = Gson().fromJson(response, DiscoverSpotsResult::class.java)
                    // The spots and listings are HTML-decoded in place before the result reaches
                    // the caller. The null-safe calls cover a null parse result or absent lists.
                    discover?.spots?.forEach { item -> item.decodeHtml() }
                    discover?.listings?.forEach { item -> item.decodeHtml() }
                    cont.resume(discover)
                }, Response.ErrorListener {
                    // Network and server errors both become null, the same value as an
                    // uninitialised client.
                    cont.resume(null)
                })
            // Queuing only starts the request. The coroutine stays suspended until one of the two
            // listeners fires.
            requestQueue.add(request)
        } ?: cont.resume(null)
    }
}

/**
 * Runs a search within gid. page and pages are sent as decimal strings, and type becomes an
 * optional sieve.
 */
suspend fun VbApiClient.bzsearch(gid: String, page: Int, pages: Int, type: String?):BzSearchResult? {
    return suspendCoroutine{ cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            params["bzsearch"] = ""
            params["gid"] = gid
            params["page"] = page.toString()
            params["pages"] = pages.toString()
            // "sieve" is sent only for a non-null, non-empty type other than "all", so null, ""
            // and "all" all mean no sieve.
            if (!"all".equals(type) && !TextUtils.isEmpty(type) && type != null) {
                params["sieve"] = type
            }

            val request = VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                val searchResult = Gson().fromJson(response, BzSearchResult::class.java)
                // Each summary in the result list is decoded in place.
                searchResult?.result?.let { item -> item.forEach { summary -> summary.decodeHtml() } }

                cont.resume(searchResult)
            }, Response.ErrorListener {
                cont.resume(null)
            })

            requestQueue.add(request)
        } ?: cont.resume(null)
    }
}

/**
 * Uses the same discover action as discover(), with gtype fixed to "spot" and no sort or cursor,
 * and parses the reply as SpotDetailResult.
 */
suspend fun VbApiClient.getSpotDetail(gid: String):SpotDetailResult? {
    return suspendCoroutine{ cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            params["discover"] = ""
            params["gtype"] = "spot"
            params["gid"] = gid

            val request = VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                val detailResult = Gson().fromJson(response, SpotDetailResult::class.java)
                // Only the detail object is decoded.
                detailResult?.detail?.decodeHtml()

                cont.resume(detailResult)
            }, Response.ErrorListener {
                cont.resume(null)
            })

            requestQueue.add(request)
        } ?: cont.resume(null)
    }
}

/**
 * Loads spots inside a map viewport. It sends the northeast and southwest corners, the center and
 * the zoom, plus the same optional sort, cursor, filter and tag rules as discover.
 */
suspend fun VbApiClient.bound(
    bounds: LatLngBounds,
    center: LatLng, basis: LatLng?, zoom: Float, sort: String,
    filters: Array<String>?, tag: String?, cursor: Int): BoundSpots? {
    return suspendCoroutine{ cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            params["bound"] = ""
            // Coordinates are sent as Double.toString text, e.g. 37.5 becomes "37.5".
            params["nelat"] = bounds.northeast.latitude.toString()
            params["nelng"] = bounds.northeast.longitude.toString()
            params["swlat"] = bounds.southwest.latitude.toString()
            params["swlng"] = bounds.southwest.longitude.toString()
            params["clat"] = center.latitude.toString()
            params["clng"] = center.longitude.toString()
            // The zoom is sent as Float text, e.g. 12.5f becomes "12.5".
            params["zoom"] = zoom.toString()
            if (sort == "1" && basis != null) {
                params["baselat"] = basis.latitude.toString()
                params["baselng"] = basis.longitude.toString()
            }
            params["sort"] = sort
            if (cursor != -1) {
                params["cursor"] = cursor.toString()
            }
            if (filters != null) {
                params["filter[]"] = TextUtils.join(",", filters)
            }
            // Unlike discover, an empty tag is still sent here. Only null is left out.
            if(tag != null)
                params["tag"] = tag
            val request =
                VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                    val boundSpots = Gson().fromJson(response, BoundSpots::class.java)
                    boundSpots?.spots?.forEach { item -> item.decodeHtml() }
                    cont.resume(boundSpots)
                }, Response.ErrorListener {
                    cont.resume(null)
                })
            requestQueue.add(request)
        } ?: cont.resume(null)
    }
}

/**
 * Asks the linker action for the tag of an item given by type and id.
 */
suspend fun VbApiClient.linker(type:String, id:String) : String? {
    return suspendCoroutine{ cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            params["linker"] = ""
            params["type"] = type
            params["id"] = id

            val request = VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                val result = Gson().fromJson(response, BzLinkerResult::class.java)
                // Only status "OK" yields the tag. Any other status resumes with null.
                if("OK" == result.status) {
                    cont.resume(result.tag)
                }else{
                    cont.resume(null)
                }
            }, Response.ErrorListener {
                cont.resume(null)
            })
            requestQueue.add(request)
        } ?: cont.resume(null)
    }
}

/**
 * Sends a place suggestion without waiting for it. The listener is called, always with true, only
 * on a successful response. It is not called on error or when apiInitResult is null.
 */
fun VbApiClient.sugg(name: String, address: String?, placeId: String?, lat: Double, lng: Double,
                     listener: Response.Listener<Boolean>) {
    apiInitResult?.let {
        val params = HashMap<String, String>()
        params["sugg"] = ""
        params["pagename"] = name
        address?.let { param -> params["address"] = param }
        placeId?.let { param -> params["place_id"] = param }
        params["source"] = "Map:Google"
        // Latitude and longitude are joined with a comma and a space, e.g. 1.5 and 2.25 give "1.5,
        // 2.25".
        params["latlng"] = "$lat, $lng"

        val request = VbApiRequest(it, "map", params, null, Response.Listener {
            listener.onResponse(true)
        }, Response.ErrorListener {

        })
        requestQueue.add(request)
    }
}

/**
 * Creates a spot on the server from the local SpotWithMeta. It resumes with the same object on
 * every path and changes it only on success.
 */
suspend fun VbApiClient.createSpot(spot: SpotWithMeta, nosave:Boolean): SpotWithMeta? {
    return suspendCoroutine{ cont ->
        apiInitResult?.let {
            val params = HashMap<String, String>()
            params["create"] = ""
            params["name"] = spot.title
            spot.address?.let { param -> params["address"] = param }
            spot.place_id?.let { param -> params["place_id"] = param }
            params["source"] = "Map:Google"
            params["lat"] = spot.lat.toString()
            params["lng"] = spot.lng.toString()
            spot.country_code?.let { param -> params["country_code"] = param }
            spot.country_name?.let { param -> params["country_name"] = param }

            // The Boolean is sent as the text "true" or "false".
            params["nosave"] = nosave.toString()
            params["forsugg"] = "1"

            val request = VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
                val result = Gson().fromJson(response, BzSpotCreationResult::class.java)
                // When the reply's create field is "OK", the server tag becomes the spot's id and
                // its country_id is copied. A failed parse, another status, or an error leaves the
                // spot unchanged.
                if(result != null && "OK" == result.create){
                    spot.id = result.tag
                    spot.country_id = result.country_id
                }
                cont.resume(spot)
            }, Response.ErrorListener {
                cont.resume(spot)
            })
            requestQueue.add(request)
        } ?: cont.resume(spot)
    }
}

/**
 * Synchronously pulls region data: countries, concepts, states, cities, areas and resources. It
 * blocks until the reply arrives.
 */
fun VbApiClient.pullRegions(lastUpdateTime: Long): BzSyncResult? {
    apiInitResult?.let{
        val params = HashMap<String, String>()
        params["sync"] = ""
        params["countries"] = "1"
        params["concepts"] = "1"
        params["states"] = "1"
        params["cities"] = "1"
        params["areas"] = "1"
        params["resources"] = "1"
        // A lastUpdateTime of 0 or less sends no lastupdate parameter.
        if (lastUpdateTime > 0) {
            params["lastupdate"] = lastUpdateTime.toString()
        }
        // The future acts as both the success and the error listener. get() blocks until one of
        // them fires, and Volley errors surface as ExecutionException.
        val future = RequestFuture.newFuture<String>()
        val request = VbApiRequest(it, "map", params, null, future, future)
        requestQueue.add(request)
        // Every exception is printed and swallowed, so any failure falls through to the null
        // return below.
        try {
            val responseExchange = future.get()
            return Gson().fromJson(responseExchange, BzSyncResult::class.java)
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored : JsonSyntaxException) {
            ignored.printStackTrace()
        } catch (ignored : Exception) {
            ignored.printStackTrace()
        }
    }
    return null
}

/**
 * Same blocking sync action as pullRegions, but it asks only for saved spots and notes.
 */
fun VbApiClient.pullSavedSpotsAndNotes(lastUpdateTime: Long): BzSyncResult? {
    apiInitResult?.let{
        val params = HashMap<String, String>()
        params["sync"] = ""
        params["saves"] = "1"
        params["notes"] = "1"
        if (lastUpdateTime > 0) {
            params["lastupdate"] = lastUpdateTime.toString()
        }
        val future = RequestFuture.newFuture<String>()
        val request = VbApiRequest(it, "map", params, null, future, future)
        requestQueue.add(request)
        try {
            val responseExchange = future.get()
            return Gson().fromJson(responseExchange, BzSyncResult::class.java)
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored : JsonSyntaxException) {
            ignored.printStackTrace()
        } catch (ignored : Exception) {
            ignored.printStackTrace()
        }
    }
    return null
}

/**
 * Blocks while one note is posted. The action flag goes in the query params, while gid and text
 * travel in postData.
 */
fun VbApiClient.pushNotes(note: BzNote) :BzNoteResult? {
    apiInitResult?.let{
        val params = HashMap<String, String>()
        params["note"] = ""

        val postData = HashMap<String, String>()
        postData["gid"] = note.gid
        postData["text"] = note.note

        val future = RequestFuture.newFuture<String>()
        val request = VbApiRequest(it, "map", params, postData, future, future)
        requestQueue.add(request)
        try {
            val responseExchange = future.get()
            return Gson().fromJson(responseExchange, BzNoteResult::class.java)
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored : JsonSyntaxException) {
            ignored.printStackTrace()
        } catch (ignored : Exception) {
            ignored.printStackTrace()
        }
    }
    return null
}

/**
 * Blocks while the saved flags of the given spots are posted as a JSON array under "data", and
 * returns the parsed sync result.
 */
fun VbApiClient.pushSavedSpots(spots: Array<SpotDetail>, lastUpdateTime: Long): BzSyncResult? {
    apiInitResult?.let{
        val params = HashMap<String, String>()
        params["sync"] = ""
        params["saves"] = "1"
        if (lastUpdateTime > 0) {
            params["lastupdate"] = lastUpdateTime.toString()
        }
        val postData = HashMap<String, String>()
        try {
            val jsonArray = JSONArray()
            // Each spot becomes an object like {"id":"a","save":1}, with save as 1 or 0. An empty
            // array posts "[]".
            for(spot in spots){
                val objectSpot = JSONObject()
                objectSpot.put("id", spot.id)
                objectSpot.put("save", if(spot.save) 1 else 0)
                jsonArray.put(objectSpot)
            }
            postData["data"] = jsonArray.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            // If the JSON cannot be built, the function returns null before anything is queued.
            return null
        }

        val future = RequestFuture.newFuture<String>()
        val request = VbApiRequest(it, "map", params, postData, future, future)
        requestQueue.add(request)
        try {
            val responseExchange = future.get()
            return Gson().fromJson(responseExchange, BzSyncResult::class.java)
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored : JsonSyntaxException) {
            ignored.printStackTrace()
        } catch (ignored : Exception) {
            ignored.printStackTrace()
        }
    }
    return null
}

/**
 * Blocks while offline map paths are requested for the given code.
 */
fun VbApiClient.queryOfflineMapPaths(code:String) : BzOfflineMapPathsResult? {
    apiInitResult?.let{
        val params = HashMap<String, String>()
        params["sync"] = ""
        params["paths"] = "1"
        params["code"] = code

        val future = RequestFuture.newFuture<String>()
        val request = VbApiRequest(it, "map", params, null, future, future)
        requestQueue.add(request)
        try {
            val responseExchange = future.get()
            return Gson().fromJson(responseExchange, BzOfflineMapPathsResult::class.java)
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored : JsonSyntaxException) {
            ignored.printStackTrace()
        } catch (ignored : Exception) {
            ignored.printStackTrace()
        }
    }
    return null
}

/**
 * Asks the server through the iscn action and passes the parsed result, which may be null, to the
 * listener. Errors are dropped, so the listener is then never called.
 */
fun VbApiClient.isInChina(listener: Response.Listener<BzCheckChinaResult>){
    apiInitResult?.let {
        val params = HashMap<String, String>()
        params["iscn"] = ""
        val request = VbApiRequest(it, "map", params, null, Response.Listener { response: String ->
            val result = Gson().fromJson(response, BzCheckChinaResult::class.java)
            listener.onResponse(result)
        }, Response.ErrorListener {

        })
        requestQueue.add(request)
    }
}

/**
 * Fetches search suggestions with JsonStringRequest on BzSettings.AJAX_PATH. It does not check
 * apiInitResult, and it blocks until the reply arrives.
 */
fun VbApiClient.querySpotPredictions(pattern: String, mode: Int) : Array<SearchSugg>{
   val params = HashMap<String, String>()
    params["do"] = "mapsugg"
    params["fragment"] = pattern
    params["mode"] = mode.toString()

    val future = RequestFuture.newFuture<String>()
    val request = JsonStringRequest(
        BzSettings.AJAX_PATH, params, null, future, future)
    requestQueue.add(request)
    try {
        val responseExchange = future.get()
        try {
            // The reply must be a top-level JSON array. Otherwise the exception is printed and an
            // empty array is returned.
            val jsonArray = JSONArray(responseExchange)
            val resultList = ArrayList<SearchSugg>()
            val size2 = jsonArray.length()
            for (ii in 0 until size2) {
                // Each entry is parsed on its own, so a malformed entry is skipped while the
                // others are kept.
                try {
                    // each entry: [[title, subtitle?], gtype, gid, tag?]
                    val search = jsonArray.getJSONArray(ii)
                    val sugg = SearchSugg()
                    sugg.title = search.getJSONArray(0).getString(0)
                    // The subtitle is read only when the title array has a second element.
                    if(search.getJSONArray(0).length() > 1) {
                        sugg.subtitle = search.getJSONArray(0).getString(1)
                    }
                    sugg.gtype = search.getString(1)
                    sugg.gid = search.getString(2)
                    // The tag is read only when the entry has a fourth element.
                    if(search.length() > 3) {
                        sugg.tag = search.getString(3)
                    }
                    sugg.decodeHtml()
                    resultList.add(sugg)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return resultList.toTypedArray()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    } catch (ignored: InterruptedException) {
        ignored.printStackTrace()
    } catch (ignored: ExecutionException) {
        ignored.printStackTrace()
    }
    // Any failure yields an empty array rather than null.
    return arrayOf()
}
