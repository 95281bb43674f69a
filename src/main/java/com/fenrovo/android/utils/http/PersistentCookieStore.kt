/*
 * Keeps HTTP cookies in memory, keyed by name|domain|path, and writes every change to a private
 * preferences file as JSON so the constructor can reload them. Expired or unreadable entries are
 * dropped at load time and again whenever liveCookies reads the list. Lookup by URI compares only
 * the host with the cookie's domain; path and the secure flag are not checked. Every public method
 * is synchronized on the instance. URIs passed to add are held in memory only.
 */
package com.fenrovo.android.utils.http

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A java.net.CookieStore kept in SharedPreferences, so cookies survive a restart. Every instance
 * reads the same file when it is created.
 *
 * A URI without a host (BzSettings.addCookie files its cookies under "localhost:18080"-style
 * addresses, which parse as opaque URIs) is accepted: the cookie keeps its own domain, or none.
 */
class PersistentCookieStore(context: Context) : CookieStore {

    /**
     * The application context keeps the store from holding on to an activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Insertion order means getCookies lists cookies in the order they were first added; replacing
     * a key keeps its place.
     */
    private val cookies = LinkedHashMap<String, HttpCookie>()
    private val uris = LinkedHashSet<URI>()

    init {
        // Saved keys are the same keyOf strings, so they serve directly as map keys.
        for ((key, value) in prefs.all) {
            // A value that is not a string, or JSON that decode cannot read, becomes null and is
            // removed from the file.
            val cookie = (value as? String)?.let { decode(it) }
            if (cookie == null || cookie.hasExpired()) {
                prefs.edit().remove(key).apply()
            } else {
                cookies[key] = cookie
            }
        }
    }

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        // Domain and path are filled in before keyOf, so later adds and removes of the same cookie
        // compute the same key. For example, "sid" from host example.com with no path becomes
        // "sid|example.com|/".
        if (cookie.domain == null && uri?.host != null) cookie.domain = uri.host
        if (cookie.path == null) cookie.path = "/"
        val key = keyOf(cookie)
        // An already-expired cookie, such as one with Max-Age 0, works as a deletion of the stored
        // cookie with the same name, domain and path.
        if (cookie.hasExpired()) {
            cookies.remove(key)
            prefs.edit().remove(key).apply()
            return
        }
        cookies[key] = cookie
        if (uri != null) uris.add(uri)
        prefs.edit().putString(key, encode(cookie)).apply()
    }

    @Synchronized
    override fun get(uri: URI): List<HttpCookie> {
        // A URI without a host matches nothing here; cookies filed under such URIs still appear in
        // getCookies.
        val host = uri.host ?: return emptyList()
        return liveCookies().filter { matches(it.domain, host) }
    }

    @Synchronized
    override fun getCookies(): List<HttpCookie> = liveCookies()

    @Synchronized
    override fun getURIs(): List<URI> = uris.toList()

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        // The uri argument plays no part; the key comes from the cookie alone, so its domain and
        // path must match what add stored.
        val key = keyOf(cookie)
        prefs.edit().remove(key).apply()
        return cookies.remove(key) != null
    }

    @Synchronized
    override fun removeAll(): Boolean {
        val had = cookies.isNotEmpty()
        cookies.clear()
        uris.clear()
        // Clearing the whole file is possible because the file holds only this store's entries.
        prefs.edit().clear().apply()
        return had
    }

    private fun liveCookies(): List<HttpCookie> {
        // filterValues builds a new map, so its key set is a copy and removing from cookies while
        // using it does not disturb iteration.
        val expired = cookies.filterValues { it.hasExpired() }.keys
        if (expired.isNotEmpty()) {
            cookies.keys.removeAll(expired)
            prefs.edit().apply { expired.forEach { remove(it) } }.apply()
        }
        return cookies.values.toList()
    }

    /**
     * A domain attribute may carry a port ("localhost:18080"); the port is not part of the match.
     */
    private fun matches(domain: String?, host: String): Boolean {
        if (domain == null) return false
        // For example, the domain "localhost:18080" becomes "localhost", which equals the host
        // "localhost".
        val d = domain.substringBefore(':')
        // The equality check also covers an exact host without a dot, which
        // HttpCookie.domainMatches may reject.
        return d.equals(host, ignoreCase = true) || HttpCookie.domainMatches(d, host)
    }

    /**
     * A null domain or path gives an empty part, e.g. "sid||/".
     */
    private fun keyOf(cookie: HttpCookie) = cookie.name + "|" + (cookie.domain ?: "") + "|" + (cookie.path ?: "")

    /**
     * maxAge in seconds becomes an absolute time in milliseconds: maxAge 3600 saved at time T
     * gives T + 3,600,000.
     */
    private fun encode(cookie: HttpCookie): String = JSONObject().apply {
        put("name", cookie.name)
        put("value", cookie.value)
        put("domain", cookie.domain ?: "")
        put("path", cookie.path ?: "")
        put("secure", cookie.secure)
        put("version", cookie.version)
        // the expiry is stored as a point in time; -1 keeps a cookie without one
        put("expires", if (cookie.maxAge < 0) -1L else System.currentTimeMillis() + cookie.maxAge * 1000)
    }.toString()

    private fun decode(text: String): HttpCookie? = try {
        val o = JSONObject(text)
        // getString throws on a missing key, and the HttpCookie constructor throws on a bad name;
        // the catch turns both into null.
        HttpCookie(o.getString("name"), o.getString("value")).apply {
            o.getString("domain").takeIf { it.isNotEmpty() }?.let { domain = it }
            o.getString("path").takeIf { it.isNotEmpty() }?.let { path = it }
            secure = o.getBoolean("secure")
            version = o.getInt("version")
            val expires = o.getLong("expires")
            // The reverse of encode. Read 600 s after saving, T + 3,600,000 gives maxAge 3000. A
            // time already past becomes 0, which hasExpired reports as expired, so init drops it.
            maxAge = if (expires < 0) -1 else ((expires - System.currentTimeMillis()) / 1000).coerceAtLeast(0L)
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        /**
         * Every instance shares this one file.
         */
        private const val PREFS_NAME = "CookiePrefsFile"
    }
}
