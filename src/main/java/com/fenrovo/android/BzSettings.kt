/*
 * Holds process-wide app configuration and session state in companion-object fields: server hosts
 * and the endpoint paths built from them, date formatters, the VB API client credentials, a
 * per-install id and its hash, and the HTTP user agent. init reads the version and stored values,
 * replaces the defaults with string resources, rebuilds the paths, and installs one shared
 * CookieManager as the process default before adding the client-hash cookie. The other members
 * read these fields, so init has to run first. The update and clear methods keep the in-memory
 * credentials and the default SharedPreferences in step. The logged-in user is kept only in
 * preferences and is read back by getCurrentUser.
 */
package com.fenrovo.android

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import android.webkit.WebSettings
import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.PreferenceManager
import com.fenrovo.android.models.ApiInitResult
import com.fenrovo.android.models.MemberInfo
import com.fenrovo.android.utils.http.PersistentCookieStore
import com.fenrovo.util.SecurityUtils
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * All state and behavior sit in the companion object, so values are shared by the whole process
 * and are reached as BzSettings members without an instance.
 */
class BzSettings {
    companion object {
        /**
         * Compared with the running package name in init; a match switches the scheme and rewrites
         * the API host.
         */
        val BBMAP_PACKAGE_NAME = "com.valrotor.bbmap"

        const val CAPTION_DOT = "\uFF0E"

        const val INSTANT_SHARE_FORUM_ID = "189"

        /**
         * Keys into the default SharedPreferences for the signed-in user. getCurrentUser and the
         * update and clear methods must use the same keys, so renaming one leaves values already
         * stored on devices unreadable.
         */
        private const val PREF_USER_ID = "user_id"
        private const val PREF_USER_NAME = "user_name"
        private const val PREF_USER_AVATAR_URL = "user_avatar_url"
        private const val PREF_USER_TITLE = "user_title"
        /**
         * Keys for the persisted API client credentials, which init reads back into the VB_
         * fields.
         */
        private const val PREF_VB_SECRET = "vb_secret"
        private const val PREF_VB_ACCESS_TOKEN = "vb_access_token"
        private const val PREF_VB_CLIENT_ID = "vb_client_id"

        var IS_CHS = false

        /**
         * Null until the first init. addCookie reaches it through safe calls, so a cookie added
         * before then is dropped without error. Later init calls reuse the same manager and its
         * persistent store.
         */
        var cookieManager : CookieManager? = null

        /**
         * Left at "" and 0 if the package lookup in init fails, and the user agent then carries
         * those empty values.
         */
        var APP_VERSION_NAME = ""
        var APP_VERSION_CODE: Long = 0

        /**
         * Preference key for the per-install id that init generates.
         */
        private const val PREF_APP_UNIQUE_ID = "app_unique_id"

        /**
         * Becomes "bbmap" in init for the map package, and is also embedded in the user agent.
         */
        var APP_SCHEME = "bbforum"

        /**
         * Defaults only; init replaces both hosts from string resources. HOST feeds the page
         * paths, and HOST_API feeds the ajax and api paths and the cookie domain.
         */
        var HOST = "http://demo.forum.example"
        var HOST_API = "http://demo.forum.example"

        /**
         * Overwritten from the vb_api_key string resource in init and handed out through
         * getVbApiSettingsData.
         */
        var VB_API_KEY = "YOUR_VB_API_KEY"
        /**
         * Computed once from the default hosts when the companion initializes, and they do not
         * follow later changes to HOST or HOST_API. init recomputes them, so any other code that
         * changes a host must rebuild them as well.
         */
        var FORUM_PATH = HOST + "/forum"
        var SHOW_THREAD_PATH = FORUM_PATH + "/showthread.php"
        var FORUM_DISPLAY_PATH = FORUM_PATH + "/forumdisplay.php"
        var AJAX_PATH = HOST_API + "/forum/ajax.php"
        var API_PATH = HOST_API + "/forum/api.php"

        /**
         * Starting patterns that init replaces with patterns from string resources. They are built
         * without an explicit Locale, so they use the device default locale.
         */
        var DATE_FORMATTER = SimpleDateFormat("M d")
        var FULL_DATE_FORMATTER = SimpleDateFormat("yyyy M d")
        var FULL_DATETIME_FORMATTER = SimpleDateFormat("yyyy M d ah:m")
        var DATETIME_FORMATTER = SimpleDateFormat("M d ah:m")
        var TIME_FORMATTER = SimpleDateFormat("ah:m")

        /**
         * A random UUID created on the first init and persisted, so later launches reuse the same
         * value.
         */
        var APP_UNIQUE_ID = ""

        /**
         * Loaded from preferences in init and changed in this class by updateVbApiClientInfo,
         * updateAccessToken and clearVbApiClientInfo.
         */
        var VB_CLIENT_ID = ""
        var VB_ACCESS_TOKEN = ""
        var VB_SECRET = ""
        var VB_API_VERSION = 8
        /**
         * MD5 of the package name + "Android" + APP_UNIQUE_ID, computed in init and sent as the
         * bbkz_clienthash cookie. It stays the same between launches because the id is persisted.
         */
        var CLIENT_HASH = ""

        /**
         * Built in init from the WebView default agent followed by the scheme, the version name
         * and the version code.
         */
        var HTTP_USER_AGENT = ""

        /**
         * Night map style as a JSON array of rules. Each rule may name a featureType, names an
         * elementType and gives stylers with a hex color. The string is not parsed here, so a
         * syntax error would only appear where it is used.
         */
        val mapNightModeStyleJson = "[\n" +
                "  {\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#1d2c4d\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#8ec3b9\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"elementType\": \"labels.text.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#1a3646\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"administrative.country\",\n" +
                "    \"elementType\": \"geometry.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#4b6878\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"administrative.land_parcel\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#64779e\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"administrative.province\",\n" +
                "    \"elementType\": \"geometry.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#4b6878\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"landscape.man_made\",\n" +
                "    \"elementType\": \"geometry.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#334e87\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"landscape.natural\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#023e58\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"poi\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#283d6a\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"poi\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#6f9ba5\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"poi\",\n" +
                "    \"elementType\": \"labels.text.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#1d2c4d\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"poi.park\",\n" +
                "    \"elementType\": \"geometry.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#023e58\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"poi.park\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#3C7680\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#304a7d\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#98a5be\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road\",\n" +
                "    \"elementType\": \"labels.text.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#1d2c4d\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road.highway\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#2c6675\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road.highway\",\n" +
                "    \"elementType\": \"geometry.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#255763\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road.highway\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#b0d5ce\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"road.highway\",\n" +
                "    \"elementType\": \"labels.text.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#023e58\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"transit\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#98a5be\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"transit\",\n" +
                "    \"elementType\": \"labels.text.stroke\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#1d2c4d\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"transit.line\",\n" +
                "    \"elementType\": \"geometry.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#283d6a\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"transit.station\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#3a4762\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"water\",\n" +
                "    \"elementType\": \"geometry\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#0e1626\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"featureType\": \"water\",\n" +
                "    \"elementType\": \"labels.text.fill\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"color\": \"#4e6d70\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "]"

        /**
         * Lookup from two-letter uppercase codes to fixed escape-sequence strings. Keys are
         * case-sensitive, so lowercase input or a code that is not listed gives null from get. It
         * is a mutable HashMap shared by all callers.
         */
        val flagMap = hashMapOf(
            "AD" to "\uD83C\uDDE6\uD83C\uDDE9", "AE" to "\uD83C\uDDE6\uD83C\uDDEA", "AF" to "\uD83C\uDDE6\uD83C\uDDEB", "AG" to "\uD83C\uDDE6\uD83C\uDDEC", "AI" to "\uD83C\uDDE6\uD83C\uDDEE",
            "AL" to "\uD83C\uDDE6\uD83C\uDDF1", "AM" to "\uD83C\uDDE6\uD83C\uDDF2", "AO" to "\uD83C\uDDE6\uD83C\uDDF4", "AQ" to "\uD83C\uDDE6\uD83C\uDDF6", "AR" to "\uD83C\uDDE6\uD83C\uDDF7",
            "AS" to "\uD83C\uDDE6\uD83C\uDDF8", "AT" to "\uD83C\uDDE6\uD83C\uDDF9", "AU" to "\uD83C\uDDE6\uD83C\uDDFA", "AW" to "\uD83C\uDDE6\uD83C\uDDFC", "AX" to "\uD83C\uDDE6\uD83C\uDDFD",
            "AZ" to "\uD83C\uDDE6\uD83C\uDDFF", "BA" to "\uD83C\uDDE7\uD83C\uDDE6", "BB" to "\uD83C\uDDE7\uD83C\uDDE7", "BD" to "\uD83C\uDDE7\uD83C\uDDE9", "BE" to "\uD83C\uDDE7\uD83C\uDDEA",
            "BF" to "\uD83C\uDDE7\uD83C\uDDEB", "BG" to "\uD83C\uDDE7\uD83C\uDDEC", "BH" to "\uD83C\uDDE7\uD83C\uDDED", "BI" to "\uD83C\uDDE7\uD83C\uDDEE", "BJ" to "\uD83C\uDDE7\uD83C\uDDEF",
            "BL" to "\uD83C\uDDE7\uD83C\uDDF1", "BM" to "\uD83C\uDDE7\uD83C\uDDF2", "BN" to "\uD83C\uDDE7\uD83C\uDDF3", "BO" to "\uD83C\uDDE7\uD83C\uDDF4", "BQ" to "\uD83C\uDDE7\uD83C\uDDF6",
            "BR" to "\uD83C\uDDE7\uD83C\uDDF7", "BS" to "\uD83C\uDDE7\uD83C\uDDF8", "BT" to "\uD83C\uDDE7\uD83C\uDDF9", "BV" to "\uD83C\uDDE7\uD83C\uDDFB", "BW" to "\uD83C\uDDE7\uD83C\uDDFC",
            "BY" to "\uD83C\uDDE7\uD83C\uDDFE", "BZ" to "\uD83C\uDDE7\uD83C\uDDFF", "CA" to "\uD83C\uDDE8\uD83C\uDDE6", "CC" to "\uD83C\uDDE8\uD83C\uDDE8", "CD" to "\uD83C\uDDE8\uD83C\uDDE9",
            "CF" to "\uD83C\uDDE8\uD83C\uDDEB", "CG" to "\uD83C\uDDE8\uD83C\uDDEC", "CH" to "\uD83C\uDDE8\uD83C\uDDED", "CI" to "\uD83C\uDDE8\uD83C\uDDEE", "CK" to "\uD83C\uDDE8\uD83C\uDDF0",
            "CL" to "\uD83C\uDDE8\uD83C\uDDF1", "CM" to "\uD83C\uDDE8\uD83C\uDDF2", "CN" to "\uD83C\uDDE8\uD83C\uDDF3", "CO" to "\uD83C\uDDE8\uD83C\uDDF4", "CR" to "\uD83C\uDDE8\uD83C\uDDF7",
            "CU" to "\uD83C\uDDE8\uD83C\uDDFA", "CV" to "\uD83C\uDDE8\uD83C\uDDFB", "CW" to "\uD83C\uDDE8\uD83C\uDDFC", "CX" to "\uD83C\uDDE8\uD83C\uDDFD", "CY" to "\uD83C\uDDE8\uD83C\uDDFE",
            "CZ" to "\uD83C\uDDE8\uD83C\uDDFF", "DE" to "\uD83C\uDDE9\uD83C\uDDEA", "DJ" to "\uD83C\uDDE9\uD83C\uDDEF", "DK" to "\uD83C\uDDE9\uD83C\uDDF0", "DM" to "\uD83C\uDDE9\uD83C\uDDF2",
            "DO" to "\uD83C\uDDE9\uD83C\uDDF4", "DZ" to "\uD83C\uDDE9\uD83C\uDDFF", "EC" to "\uD83C\uDDEA\uD83C\uDDE8", "EE" to "\uD83C\uDDEA\uD83C\uDDEA", "EG" to "\uD83C\uDDEA\uD83C\uDDEC",
            "EH" to "\uD83C\uDDEA\uD83C\uDDED", "ER" to "\uD83C\uDDEA\uD83C\uDDF7", "ES" to "\uD83C\uDDEA\uD83C\uDDF8", "ET" to "\uD83C\uDDEA\uD83C\uDDF9", "FI" to "\uD83C\uDDEB\uD83C\uDDEE",
            "FJ" to "\uD83C\uDDEB\uD83C\uDDEF", "FK" to "\uD83C\uDDEB\uD83C\uDDF0", "FM" to "\uD83C\uDDEB\uD83C\uDDF2", "FO" to "\uD83C\uDDEB\uD83C\uDDF4", "FR" to "\uD83C\uDDEB\uD83C\uDDF7",
            "GA" to "\uD83C\uDDEC\uD83C\uDDE6", "GB" to "\uD83C\uDDEC\uD83C\uDDE7", "GD" to "\uD83C\uDDEC\uD83C\uDDE9", "GE" to "\uD83C\uDDEC\uD83C\uDDEA", "GF" to "\uD83C\uDDEC\uD83C\uDDEB",
            "GG" to "\uD83C\uDDEC\uD83C\uDDEC", "GH" to "\uD83C\uDDEC\uD83C\uDDED", "GI" to "\uD83C\uDDEC\uD83C\uDDEE", "GL" to "\uD83C\uDDEC\uD83C\uDDF1", "GM" to "\uD83C\uDDEC\uD83C\uDDF2",
            "GN" to "\uD83C\uDDEC\uD83C\uDDF3", "GP" to "\uD83C\uDDEC\uD83C\uDDF5", "GQ" to "\uD83C\uDDEC\uD83C\uDDF6", "GR" to "\uD83C\uDDEC\uD83C\uDDF7", "GS" to "\uD83C\uDDEC\uD83C\uDDF8",
            "GT" to "\uD83C\uDDEC\uD83C\uDDF9", "GU" to "\uD83C\uDDEC\uD83C\uDDFA", "GW" to "\uD83C\uDDEC\uD83C\uDDFC", "GY" to "\uD83C\uDDEC\uD83C\uDDFE", "HK" to "\uD83C\uDDED\uD83C\uDDF0",
            "HM" to "\uD83C\uDDED\uD83C\uDDF2", "HN" to "\uD83C\uDDED\uD83C\uDDF3", "HR" to "\uD83C\uDDED\uD83C\uDDF7", "HT" to "\uD83C\uDDED\uD83C\uDDF9", "HU" to "\uD83C\uDDED\uD83C\uDDFA",
            "ID" to "\uD83C\uDDEE\uD83C\uDDE9", "IE" to "\uD83C\uDDEE\uD83C\uDDEA", "IL" to "\uD83C\uDDEE\uD83C\uDDF1", "IM" to "\uD83C\uDDEE\uD83C\uDDF2", "IN" to "\uD83C\uDDEE\uD83C\uDDF3",
            "IO" to "\uD83C\uDDEE\uD83C\uDDF4", "IQ" to "\uD83C\uDDEE\uD83C\uDDF6", "IR" to "\uD83C\uDDEE\uD83C\uDDF7", "IS" to "\uD83C\uDDEE\uD83C\uDDF8", "IT" to "\uD83C\uDDEE\uD83C\uDDF9",
            "JE" to "\uD83C\uDDEF\uD83C\uDDEA", "JM" to "\uD83C\uDDEF\uD83C\uDDF2", "JO" to "\uD83C\uDDEF\uD83C\uDDF4", "JP" to "\uD83C\uDDEF\uD83C\uDDF5", "KE" to "\uD83C\uDDF0\uD83C\uDDEA",
            "KG" to "\uD83C\uDDF0\uD83C\uDDEC", "KH" to "\uD83C\uDDF0\uD83C\uDDED", "KI" to "\uD83C\uDDF0\uD83C\uDDEE", "KM" to "\uD83C\uDDF0\uD83C\uDDF2", "KN" to "\uD83C\uDDF0\uD83C\uDDF3",
            "KP" to "\uD83C\uDDF0\uD83C\uDDF5", "KR" to "\uD83C\uDDF0\uD83C\uDDF7", "KW" to "\uD83C\uDDF0\uD83C\uDDFC", "KY" to "\uD83C\uDDF0\uD83C\uDDFE", "KZ" to "\uD83C\uDDF0\uD83C\uDDFF",
            "LA" to "\uD83C\uDDF1\uD83C\uDDE6", "LB" to "\uD83C\uDDF1\uD83C\uDDE7", "LC" to "\uD83C\uDDF1\uD83C\uDDE8", "LI" to "\uD83C\uDDF1\uD83C\uDDEE", "LK" to "\uD83C\uDDF1\uD83C\uDDF0",
            "LR" to "\uD83C\uDDF1\uD83C\uDDF7", "LS" to "\uD83C\uDDF1\uD83C\uDDF8", "LT" to "\uD83C\uDDF1\uD83C\uDDF9", "LU" to "\uD83C\uDDF1\uD83C\uDDFA", "LV" to "\uD83C\uDDF1\uD83C\uDDFB",
            "LY" to "\uD83C\uDDF1\uD83C\uDDFE", "MA" to "\uD83C\uDDF2\uD83C\uDDE6", "MC" to "\uD83C\uDDF2\uD83C\uDDE8", "MD" to "\uD83C\uDDF2\uD83C\uDDE9", "ME" to "\uD83C\uDDF2\uD83C\uDDEA",
            "MF" to "\uD83C\uDDF2\uD83C\uDDEB", "MG" to "\uD83C\uDDF2\uD83C\uDDEC", "MH" to "\uD83C\uDDF2\uD83C\uDDED", "MK" to "\uD83C\uDDF2\uD83C\uDDF0", "ML" to "\uD83C\uDDF2\uD83C\uDDF1",
            "MM" to "\uD83C\uDDF2\uD83C\uDDF2", "MN" to "\uD83C\uDDF2\uD83C\uDDF3", "MO" to "\uD83C\uDDF2\uD83C\uDDF4", "MP" to "\uD83C\uDDF2\uD83C\uDDF5", "MQ" to "\uD83C\uDDF2\uD83C\uDDF6",
            "MR" to "\uD83C\uDDF2\uD83C\uDDF7", "MS" to "\uD83C\uDDF2\uD83C\uDDF8", "MT" to "\uD83C\uDDF2\uD83C\uDDF9", "MU" to "\uD83C\uDDF2\uD83C\uDDFA", "MV" to "\uD83C\uDDF2\uD83C\uDDFB",
            "MW" to "\uD83C\uDDF2\uD83C\uDDFC", "MX" to "\uD83C\uDDF2\uD83C\uDDFD", "MY" to "\uD83C\uDDF2\uD83C\uDDFE", "MZ" to "\uD83C\uDDF2\uD83C\uDDFF", "NA" to "\uD83C\uDDF3\uD83C\uDDE6",
            "NC" to "\uD83C\uDDF3\uD83C\uDDE8", "NE" to "\uD83C\uDDF3\uD83C\uDDEA", "NF" to "\uD83C\uDDF3\uD83C\uDDEB", "NG" to "\uD83C\uDDF3\uD83C\uDDEC", "NI" to "\uD83C\uDDF3\uD83C\uDDEE",
            "NL" to "\uD83C\uDDF3\uD83C\uDDF1", "NO" to "\uD83C\uDDF3\uD83C\uDDF4", "NP" to "\uD83C\uDDF3\uD83C\uDDF5", "NR" to "\uD83C\uDDF3\uD83C\uDDF7", "NU" to "\uD83C\uDDF3\uD83C\uDDFA",
            "NZ" to "\uD83C\uDDF3\uD83C\uDDFF", "OM" to "\uD83C\uDDF4\uD83C\uDDF2", "PA" to "\uD83C\uDDF5\uD83C\uDDE6", "PE" to "\uD83C\uDDF5\uD83C\uDDEA", "PF" to "\uD83C\uDDF5\uD83C\uDDEB",
            "PG" to "\uD83C\uDDF5\uD83C\uDDEC", "PH" to "\uD83C\uDDF5\uD83C\uDDED", "PK" to "\uD83C\uDDF5\uD83C\uDDF0", "PL" to "\uD83C\uDDF5\uD83C\uDDF1", "PM" to "\uD83C\uDDF5\uD83C\uDDF2",
            "PN" to "\uD83C\uDDF5\uD83C\uDDF3", "PR" to "\uD83C\uDDF5\uD83C\uDDF7", "PS" to "\uD83C\uDDF5\uD83C\uDDF8", "PT" to "\uD83C\uDDF5\uD83C\uDDF9", "PW" to "\uD83C\uDDF5\uD83C\uDDFC",
            "PY" to "\uD83C\uDDF5\uD83C\uDDFE", "QA" to "\uD83C\uDDF6\uD83C\uDDE6", "RE" to "\uD83C\uDDF7\uD83C\uDDEA", "RO" to "\uD83C\uDDF7\uD83C\uDDF4", "RS" to "\uD83C\uDDF7\uD83C\uDDF8",
            "RU" to "\uD83C\uDDF7\uD83C\uDDFA", "RW" to "\uD83C\uDDF7\uD83C\uDDFC", "SA" to "\uD83C\uDDF8\uD83C\uDDE6", "SB" to "\uD83C\uDDF8\uD83C\uDDE7", "SC" to "\uD83C\uDDF8\uD83C\uDDE8",
            "SD" to "\uD83C\uDDF8\uD83C\uDDE9", "SE" to "\uD83C\uDDF8\uD83C\uDDEA", "SG" to "\uD83C\uDDF8\uD83C\uDDEC", "SH" to "\uD83C\uDDF8\uD83C\uDDED", "SI" to "\uD83C\uDDF8\uD83C\uDDEE",
            "SJ" to "\uD83C\uDDF8\uD83C\uDDEF", "SK" to "\uD83C\uDDF8\uD83C\uDDF0", "SL" to "\uD83C\uDDF8\uD83C\uDDF1", "SM" to "\uD83C\uDDF8\uD83C\uDDF2", "SN" to "\uD83C\uDDF8\uD83C\uDDF3",
            "SO" to "\uD83C\uDDF8\uD83C\uDDF4", "SR" to "\uD83C\uDDF8\uD83C\uDDF7", "SS" to "\uD83C\uDDF8\uD83C\uDDF8", "ST" to "\uD83C\uDDF8\uD83C\uDDF9", "SV" to "\uD83C\uDDF8\uD83C\uDDFB",
            "SX" to "\uD83C\uDDF8\uD83C\uDDFD", "SY" to "\uD83C\uDDF8\uD83C\uDDFE", "SZ" to "\uD83C\uDDF8\uD83C\uDDFF", "TC" to "\uD83C\uDDF9\uD83C\uDDE8", "TD" to "\uD83C\uDDF9\uD83C\uDDE9",
            "TF" to "\uD83C\uDDF9\uD83C\uDDEB", "TG" to "\uD83C\uDDF9\uD83C\uDDEC", "TH" to "\uD83C\uDDF9\uD83C\uDDED", "TJ" to "\uD83C\uDDF9\uD83C\uDDEF", "TK" to "\uD83C\uDDF9\uD83C\uDDF0",
            "TL" to "\uD83C\uDDF9\uD83C\uDDF1", "TM" to "\uD83C\uDDF9\uD83C\uDDF2", "TN" to "\uD83C\uDDF9\uD83C\uDDF3", "TO" to "\uD83C\uDDF9\uD83C\uDDF4", "TR" to "\uD83C\uDDF9\uD83C\uDDF7",
            "TT" to "\uD83C\uDDF9\uD83C\uDDF9", "TV" to "\uD83C\uDDF9\uD83C\uDDFB", "TW" to "\uD83C\uDDF9\uD83C\uDDFC", "TZ" to "\uD83C\uDDF9\uD83C\uDDFF", "UA" to "\uD83C\uDDFA\uD83C\uDDE6",
            "UG" to "\uD83C\uDDFA\uD83C\uDDEC", "UM" to "\uD83C\uDDFA\uD83C\uDDF2", "US" to "\uD83C\uDDFA\uD83C\uDDF8", "UY" to "\uD83C\uDDFA\uD83C\uDDFE", "UZ" to "\uD83C\uDDFA\uD83C\uDDFF",
            "VA" to "\uD83C\uDDFB\uD83C\uDDE6", "VC" to "\uD83C\uDDFB\uD83C\uDDE8", "VE" to "\uD83C\uDDFB\uD83C\uDDEA", "VG" to "\uD83C\uDDFB\uD83C\uDDEC", "VI" to "\uD83C\uDDFB\uD83C\uDDEE",
            "VN" to "\uD83C\uDDFB\uD83C\uDDF3", "VU" to "\uD83C\uDDFB\uD83C\uDDFA", "WF" to "\uD83C\uDDFC\uD83C\uDDEB", "WS" to "\uD83C\uDDFC\uD83C\uDDF8", "YE" to "\uD83C\uDDFE\uD83C\uDDEA",
            "YT" to "\uD83C\uDDFE\uD83C\uDDF9", "ZA" to "\uD83C\uDDFF\uD83C\uDDE6", "ZM" to "\uD83C\uDDFF\uD83C\uDDF2", "ZW" to "\uD83C\uDDFF\uD83C\uDDFC"
        )

        /**
         * Must run before the paths, formatters, credentials, user agent or cookies are used. The
         * steps are ordered because later values depend on earlier ones: the version feeds the
         * user agent, the id feeds the hash, and the hosts feed the paths and the cookie domain.
         */
        fun init(appContext: Context) {
            try {
                // Flags 0 requests no extra package details, since only the version fields are
                // read.
                val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                APP_VERSION_NAME = info.versionName
                // PackageInfoCompat returns the long version code on every API level, which is why
                // APP_VERSION_CODE is a Long.
                APP_VERSION_CODE = PackageInfoCompat.getLongVersionCode(info)
            } catch (e: PackageManager.NameNotFoundException) {
                // On failure the version fields keep their previous values and init carries on
                // with the remaining steps.
                e.printStackTrace()
            }
            // The ?: "" fallbacks turn a null from getString into the empty string, so missing
            // entries and cleared entries look the same.
            val sp = PreferenceManager.getDefaultSharedPreferences(appContext)
            APP_UNIQUE_ID = sp.getString(PREF_APP_UNIQUE_ID, "") ?: ""
            VB_CLIENT_ID = sp.getString(PREF_VB_CLIENT_ID, "") ?: ""
            VB_ACCESS_TOKEN = sp.getString(PREF_VB_ACCESS_TOKEN, "") ?: ""
            VB_SECRET = sp.getString(PREF_VB_SECRET, "") ?: ""
            // A missing or empty id gets a fresh UUID that is written back, so this branch runs
            // once per install. apply writes in the background, but the field is already set for
            // the steps below.
            if (TextUtils.isEmpty(APP_UNIQUE_ID)) {
                APP_UNIQUE_ID = UUID.randomUUID().toString()
                sp.edit().putString(PREF_APP_UNIQUE_ID, APP_UNIQUE_ID).apply()
            }
            // Formats come from string resources so they can differ per locale; this replaces the
            // defaults declared above.
            FULL_DATETIME_FORMATTER = SimpleDateFormat(appContext.getString(R.string.full_datetime_format))
            DATETIME_FORMATTER = SimpleDateFormat(appContext.getString(R.string.datetime_format))
            DATE_FORMATTER = SimpleDateFormat(appContext.getString(R.string.date_format))
            FULL_DATE_FORMATTER = SimpleDateFormat(appContext.getString(R.string.full_date_format))
            TIME_FORMATTER = SimpleDateFormat(appContext.getString(R.string.time_format))
            VB_API_KEY = appContext.getString(R.string.vb_api_key)
            // Both hosts must be loaded before the path rebuild and the cookie step below.
            HOST = appContext.getString(R.string.host)
            HOST_API = appContext.getString(R.string.host_api)
            // The map app uses its own scheme and the "i" API hosts instead of the "f" ones
            if (appContext.packageName == BBMAP_PACKAGE_NAME) {
                // Set only for the map package; every other package keeps the bbforum default.
                APP_SCHEME = "bbmap"
                // Each "f." becomes "i." first. "f1." does not contain "f.", so the second replace
                // still finds it and turns it into "i1.".
                HOST_API = HOST_API.replace("f.", "i.").replace("f1.", "i1.")
            }
            // Recomputed here because the declarations above captured the default hosts. AJAX_PATH
            // and API_PATH use HOST_API after the map-app rewrite.
            FORUM_PATH = HOST + "/forum"
            SHOW_THREAD_PATH = FORUM_PATH + "/showthread.php"
            FORUM_DISPLAY_PATH = FORUM_PATH + "/forumdisplay.php"
            AJAX_PATH = HOST_API + "/forum/ajax.php"
            API_PATH = HOST_API + "/forum/api.php"
            // For the forum package with a failed version lookup, the suffix reads "
            // BBKZApp:bbforum/ (0)".
            HTTP_USER_AGENT = WebSettings.getDefaultUserAgent(appContext) + " BBKZApp:" + APP_SCHEME + "/" + APP_VERSION_NAME + " (" + APP_VERSION_CODE + ")"
            // Needs APP_UNIQUE_ID from above, so the hash is fixed for a given install and
            // package.
            CLIENT_HASH = SecurityUtils.md5(appContext.packageName + "Android" + APP_UNIQUE_ID)
            // The manager is created only once, so calling init again keeps a single persistent
            // cookie store.
            if (cookieManager == null) {
                cookieManager = CookieManager(PersistentCookieStore(appContext), CookiePolicy.ACCEPT_ALL)
            }
            // Makes this manager the process-wide default handler, so requests made through
            // HttpURLConnection send and store its cookies.
            CookieHandler.setDefault(cookieManager)
            // Runs last because it needs both the manager and the final HOST_API domain.
            addCookie("bbkz_clienthash", CLIENT_HASH)
        }

        /**
         * Adds one cookie for the API host with path / and an expiry set a fixed 525600000 ms
         * after the current time. It only touches the store of cookieManager, so nothing happens
         * before init creates it.
         */
        fun addCookie(name: String, value: String) {
            val domain = HOST_API.replace("https://", "").replace("http://", "")
            // HttpCookie.parse reads a Set-Cookie header line, which is why the string starts with
            // that prefix. It returns a list, and the loop adds every entry it holds.
            val cookies = HttpCookie.parse("Set-Cookie: " + name + "=" + value + "; expires=" + getUTCString(Date(System.currentTimeMillis() + 525600000)) + "; path=/; domain=" + domain)
            for (cookie in cookies) {
                // The store is keyed by a URI made from the bare domain, the same text as the
                // cookie's domain attribute.
                cookieManager?.cookieStore?.add(URI.create(domain), cookie)
            }
        }

        /**
         * Formats the cookie expiry in the pattern EEE, dd-MMM-yyyy HH:mm:ss zzz.
         */
        private fun getUTCString(date: Date): String {
            // Locale.ENGLISH keeps the day and month names in English whatever the device locale
            // is.
            val df = SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.ENGLISH)
            // The GMT zone makes zzz print GMT and expresses the time in that zone.
            df.timeZone = TimeZone.getTimeZone("GMT")
            return df.format(date)
        }

        /**
         * Merges credentials from an API init response. Each non-empty field replaces both the
         * in-memory value and the stored one, while empty fields leave the previous values
         * untouched. Memory changes at once, and apply persists in the background.
         */
        fun updateVbApiClientInfo(context: Context, apiInitResult: ApiInitResult) {
            val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            if (!TextUtils.isEmpty(apiInitResult.apiclientid)) {
                VB_CLIENT_ID = apiInitResult.apiclientid
                editor.putString(PREF_VB_CLIENT_ID, VB_CLIENT_ID)
            }
            if (!TextUtils.isEmpty(apiInitResult.apiaccesstoken)) {
                VB_ACCESS_TOKEN = apiInitResult.apiaccesstoken
                editor.putString(PREF_VB_ACCESS_TOKEN, VB_ACCESS_TOKEN)
            }
            if (!TextUtils.isEmpty(apiInitResult.secret)) {
                VB_SECRET = apiInitResult.secret
                editor.putString(PREF_VB_SECRET, VB_SECRET)
            }
            // Applying an editor with no puts changes nothing, so an all-empty response leaves
            // every credential as it was.
            editor.apply()
        }

        /**
         * Stores empty strings instead of removing the keys. init reads these back as "", the same
         * as values that were never set.
         */
        fun clearVbApiClientInfo(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_VB_CLIENT_ID, "")
                .putString(PREF_VB_ACCESS_TOKEN, "")
                .putString(PREF_VB_SECRET, "")
                .apply()
            // The fields are cleared after the write is scheduled, so they are empty on return
            // even before the disk write finishes.
            VB_CLIENT_ID = ""
            VB_ACCESS_TOKEN = ""
            VB_SECRET = ""
        }

        /**
         * Replaces only the access token. An empty token is ignored, and the old token stays in
         * memory and in preferences.
         */
        fun updateAccessToken(context: Context, accessToken: String) {
            val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            if (!TextUtils.isEmpty(accessToken)) {
                VB_ACCESS_TOKEN = accessToken
                editor.putString(PREF_VB_ACCESS_TOKEN, VB_ACCESS_TOKEN)
            }
            editor.apply()
        }

        /**
         * Writes all four values as given, empty ones included, so an empty userId makes
         * getCurrentUser return null afterwards. Nothing is cached in fields, and readers always
         * go back to preferences.
         */
        fun updateLoggedInUserInfo(context: Context, userId: String, userName: String, userTitle: String, avatarUrl: String) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_USER_ID, userId)
                .putString(PREF_USER_NAME, userName)
                .putString(PREF_USER_TITLE, userTitle)
                .putString(PREF_USER_AVATAR_URL, avatarUrl)
                .apply()
        }

        /**
         * Empties the four user keys. commit writes synchronously on the calling thread, unlike
         * the apply calls elsewhere, and its Boolean result is not checked.
         */
        fun clearLoggedInUserInfo(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_USER_ID, "")
                .putString(PREF_USER_NAME, "")
                .putString(PREF_USER_TITLE, "")
                .putString(PREF_USER_AVATAR_URL, "")
                .commit()
        }

        /**
         * Builds a fresh MemberInfo from preferences on each call. It returns null when the stored
         * user id is missing or empty, and the other fields fall back to "" when absent.
         */
        fun getCurrentUser(context: Context): MemberInfo? {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            val info = MemberInfo()
            info.userid = sp.getString(PREF_USER_ID, "") ?: ""
            // TextUtils.isEmpty treats the "" written by clearLoggedInUserInfo the same as a
            // missing key.
            if (TextUtils.isEmpty(info.userid)) {
                return null
            }
            info.username = sp.getString(PREF_USER_NAME, "") ?: ""
            info.usertitle = sp.getString(PREF_USER_TITLE, "") ?: ""
            info.avatarurl = sp.getString(PREF_USER_AVATAR_URL, "") ?: ""
            return info
        }

        /**
         * True exactly when a non-empty user id is stored; it reads preferences on each call.
         */
        fun hasActiveAccount(context: Context): Boolean {
            return getCurrentUser(context) != null
        }

        /**
         * Returns a snapshot of the current values, so later changes to the fields do not show in
         * a map already returned. userid is "" when no user is signed in. Before init runs, the
         * other entries hold the defaults declared above.
         */
        fun getVbApiSettingsData(applicationContext: Context): Map<String, String> {
            return mapOf(
                "userid" to (getCurrentUser(applicationContext)?.userid ?: ""),
                "apiclientid" to VB_CLIENT_ID,
                "secret" to VB_SECRET,
                "apiaccesstoken" to VB_ACCESS_TOKEN,
                "user_agent" to HTTP_USER_AGENT,
                "vb_api_key" to VB_API_KEY,
                "host" to HOST,
                "host_api" to HOST_API,
                "app_unique_id" to APP_UNIQUE_ID
            )
        }
    }
}
