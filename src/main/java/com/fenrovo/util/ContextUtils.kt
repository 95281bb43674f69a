/*
 * Process-wide helpers for the app. A few mutable flags are set by the two init overloads and
 * enableChinaMode, and are read later by chinaGuard and decodeHtmlAttr. Guard methods either let
 * the caller go on (by returning true or running a callback) or show an AlertDialog and return
 * false. Launch counts, version codes and last-update timestamps live in the default
 * SharedPreferences, where increaseAppLaunchedTimes feeds the rating and donation prompts and
 * appUpgrade and setLocale reset the timestamps. One CookieManager is created lazily and shared
 * across threads.
 */
package com.fenrovo.util

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.R
import com.valrotor.bbmap.ui.RequestAccountDialog
import com.valrotor.bbmap.ui.WebViewActivity
import com.fenrovo.android.BzSettings
import com.fenrovo.android.iap.IAPHelper
import com.fenrovo.android.utils.http.PersistentCookieStore
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.net.CookieManager
import java.net.CookiePolicy

import kotlin.jvm.JvmStatic

/**
 * The fields below are plain global vars, so any caller sees the values written by the most recent
 * init or enableChinaMode call.
 */
object ContextUtils {
    /**
     * Custom Tabs extra keys, used by createChromeCustomTabsIntent and
     * createChromeCustomTabsMenuItem.
     */
    const val EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION"
    const val EXTRA_CUSTOM_TABS_MENU_ITEMS = "android.support.customtabs.extra.MENU_ITEMS"
    const val KEY_CUSTOM_TABS_MENU_TITLE = "android.support.customtabs.customaction.MENU_ITEM_TITLE"
    const val KEY_CUSTOM_TABS_PENDING_INTENT = "android.support.customtabs.customaction.PENDING_INTENT"

    const val ACTION_SKMAP_CHANGE = "com.fenrovo.action.ACTION_SKMAP_CHANGE"
    const val ACTION_SAVES_CHANGE = "com.fenrovo.action.ACTION_SAVES_CHANGE"

    const val MAX_MARKER_COUNT = 30

    /**
     * Every key here is stored in the default SharedPreferences for the context that is passed in.
     */
    private const val PREF_APP_VERSION_CODE = "pref_app_version_code"
    private const val PREF_APP_LAUNCHED_TIMES = "pref_app_launched_times"
    private const val PREF_ASK_FOR_RATING = "pref_ask_for_rating"
    private const val PREF_ASK_FOR_DONATING = "pref_ask_for_donating"
    private const val PREF_NETWORK_ENABLED = "pref_network_enabled"
    private const val PREF_MY_LOCATION_ENABLED = "pref_my_location_enabled"
    private const val PREF_ASKED_LOCATION_PERMISSION = "pref_asked_location_permission"
    private const val PREF_ACCURACY_MODE_REMINDER_ENABLED = "pref_accuracy_mode_reminder_enabled"
    private const val PREF_LAST_UPDATE_TIME_OF_SAVED_SPOTS = "pref_last_update_time_of_saved_spots"
    private const val PREF_LAST_UPDATE_TIME_OF_COUNTRIES = "pref_last_update_time_of_countries"
    private const val PREF_LAST_UPDATE_TIME_OF_NOTES = "pref_last_update_time_of_notes"
    private const val PREF_SET_CUSTOM_LOCALE = "pref_set_custom_locale"

    /**
     * Read from a resource boolean in init(context); decodeHtmlAttr only decodes HTML when this is
     * true.
     */
    var IS_CHS = false
    /**
     * Written only by enableChinaMode; chinaGuard shows its dialog only while this is true.
     */
    var IS_CHINA = false
    /**
     * Starts true and is only ever set to false, when the package lookup in init(context) fails.
     */
    var FACEBOOK_APP_IS_INSTALLED = true
    /**
     * Stays at 1000 until init(remoteConfig) replaces it with whatever remote config returns for
     * the key.
     */
    var GOOGLE_AUTOCOMPLETE_DELAY_MS: Long = 1000
    /**
     * Volatile so that the unlocked first null check in getCookieManager sees a fully built
     * instance from another thread.
     */
    @Volatile
    var sCookieManager: CookieManager? = null

    fun init(context: Context) {
        IS_CHS = context.resources.getBoolean(R.bool.is_chs)

        // The package lookup only probes whether the package exists; the result is thrown away,
        // and NameNotFoundException is the "not installed" signal.
        try {
            context.packageManager.getApplicationInfo("com.facebook.katana", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            FACEBOOK_APP_IS_INSTALLED = false
        }
    }

    fun init(remoteConfig: FirebaseRemoteConfig) {
        GOOGLE_AUTOCOMPLETE_DELAY_MS = remoteConfig.getLong("google_autocomplete_delay_ms")
    }

    /**
     * Only the flag is written; the context is not read.
     */
    fun enableChinaMode(context: Context?, enabled: Boolean) {
        IS_CHINA = enabled
    }

    /**
     * Double-checked locking on the java.net.CookieManager class object, so the first caller's
     * context builds the persistent store and later callers' contexts are ignored.
     */
    fun getCookieManager(context: Context): CookieManager {
        if (sCookieManager == null) {
            synchronized(CookieManager::class.java) {
                if (sCookieManager == null) {
                    sCookieManager = CookieManager(
                            PersistentCookieStore(context),
                            CookiePolicy.ACCEPT_ALL)
                    // This is the WebView cookie manager, a different class from the java.net one
                    // stored above; it is switched to accept cookies once, at the same moment.
                    android.webkit.CookieManager.getInstance().setAcceptCookie(true)
                }
            }
        }
        return sCookieManager!!
    }

    fun appUpgrade(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val old = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_APP_VERSION_CODE, 0)
            // A fresh install reads 0 here, so it also runs every step up to its own version code.
            // Each step runs when the upgrade crosses its version code, so an upgrade from 12
            // straight to 14 still runs the step for 13.
            if (old != info.versionCode) {
                // Writing 0 makes each timestamp equal to the default that its getter returns when
                // the key was never set.
                if (old < 13 && info.versionCode >= 13) {
                    setLastUpdateTimeOfCountries(context, 0)
                    setLastUpdateTimeOfSavedSpots(context, 0)
                }
                if (old < 46 && info.versionCode >= 46) {
                    setLastUpdateTimeOfSavedSpots(context, 0)
                }
                // The timestamp resets use commit and are on disk before this asynchronous version
                // write is queued.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt(PREF_APP_VERSION_CODE, info.versionCode)
                        .apply()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Looking up the app's own package should not fail; if it does, the version is not
            // recorded and the steps run again on the next call.
            e.printStackTrace()
        }

    }

    fun getDisplaySize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        // getSize fills x with the width and y with the height in pixels; a new Point is returned
        // on every call.
        display.getSize(size)
        return size
    }

    fun launchGoogleMapRoute(context: Context, latitude: Double, longitude: Double) {
        // Double.toString is used, so 1.5 and -2.25 give daddr=1.5,-2.25, while 0.0001 becomes
        // 1.0E-4.
        val url = String.format("https://maps.google.com/maps?daddr=%s",
                latitude.toString() + "," + longitude)
        val uri = Uri.parse(url)
        // If no app handles the VIEW intent, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun createChromeCustomTabsIntent(context: Context?, uri: Uri?): Intent {
        // Carries the Custom Tabs extras (a null session binder and an empty menu list), but
        // setClass makes it an explicit intent for WebViewActivity, so no browser is resolved.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.putExtras(Bundle().apply {
            putBinder(EXTRA_CUSTOM_TABS_SESSION, null)
            putParcelableArrayList(EXTRA_CUSTOM_TABS_MENU_ITEMS, ArrayList())
        })
        // A null context throws NullPointerException here.
        intent.setClass(context!!, WebViewActivity::class.java)
        intent.data = uri
        return intent
    }

    private fun createChromeCustomTabsMenuItem(context: Context, title: String,
                                               action: String, requestCode: Int): Bundle {
        return Bundle().apply {
            putString(KEY_CUSTOM_TABS_MENU_TITLE, title)
            // FLAG_UPDATE_CURRENT means that a later call with the same requestCode and action
            // reuses the existing PendingIntent and updates it.
            putParcelable(KEY_CUSTOM_TABS_PENDING_INTENT,
                    PendingIntent.getActivity(context, requestCode,
                            Intent(action), PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }

    fun setNetworkEnabled(context: Context?, enabled: Boolean) {
        // Read back by hasBeenForcedToOnlineMode, which treats a missing value as true.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_NETWORK_ENABLED, enabled)
                .apply()
    }

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, and a connection that is
        // still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    private fun hasBeenForcedToOnlineMode(context: Context): Boolean {
        // Returns true until the user has stored false through setNetworkEnabled.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_NETWORK_ENABLED, true)
    }

    @JvmStatic
    fun isOnlineMode(context: Context): Boolean {
        // Both must hold: connected with the preference false is offline, and the preference true
        // with no network is also offline.
        return isNetworkConnected(context) && hasBeenForcedToOnlineMode(context)
    }

    fun accountRequired(activity: FragmentActivity, action: String?): Boolean {
        val hasActiveAccount = BzSettings.hasActiveAccount(activity)
        if (!hasActiveAccount) {
            // The dialog gets the action and is tagged with the simple class name; the method
            // returns at once without waiting for the dialog.
            RequestAccountDialog.newInstance(action).show(activity.supportFragmentManager,
                    RequestAccountDialog::class.java.simpleName)
        }
        return hasActiveAccount
    }

    fun networkRequired(activity: FragmentActivity): Boolean {
        // The result is returned before the user answers the dialog, so on false the caller has to
        // stop and cannot wait for a retry.
        if (isNetworkConnected(activity)) {
            return true
        } else {
            AlertDialog.Builder(activity)
                    .setMessage(R.string.connect_to_network)
                    .setNegativeButton(com.fenrovo.android.R.string.cancel, NetworkRequiredCancelListener())
                    .setPositiveButton(R.string.action_settings, NetworkRequiredSettingsListener(activity))
                    .show()
        }
        return false
    }

    fun chinaGuard(activity: FragmentActivity?, callback: DialogInterface.OnClickListener) {
        if (!IS_CHINA) {
            // Outside China mode the callback runs straight away with a null dialog and which = 0.
            // In China mode the same callback runs from the positive button with which =
            // BUTTON_POSITIVE (-1), so callbacks must accept both.
            callback.onClick(null, 0)
        } else {
            // The activity is only dereferenced here, so a null activity is allowed while IS_CHINA
            // is false.
            AlertDialog.Builder(activity!!)
                    .setMessage(R.string.msg_china_access)
                    .setNegativeButton(com.fenrovo.android.R.string.cancel, ChinaGuardCancelListener())
                    .setPositiveButton(R.string.open_page, callback)
                    .show()
        }
    }

    fun donationGuard(context: Context): Boolean {
        if (IAPHelper.isDonated(context)) {
            return true
        } else {
            // The context builds the dialog, so it has to be one a dialog can be shown from, such
            // as an Activity.
            AlertDialog.Builder(context)
                    .setMessage(R.string.title_donate_to_dl)
                    .setNegativeButton(com.fenrovo.android.R.string.cancel, DonationGuardCancelListener())
                    .setPositiveButton(R.string.donate, DonationGuardDonateListener(context))
                    .show()
        }
        return false
    }

    fun increaseAppLaunchedTimes(context: Context?) {
        // Read, add one, write back: a missing value becomes 1, and a stored 4 becomes 5.
        val launchedTimes = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_APP_LAUNCHED_TIMES, 0) + 1
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_APP_LAUNCHED_TIMES, launchedTimes)
                .apply()
    }

    fun askForRatingIfNecessary(activity: androidx.appcompat.app.AppCompatActivity, remoteConfig: FirebaseRemoteConfig): Boolean {
        // A destroyed or finishing activity cannot show a dialog, so the method reports that
        // nothing was shown.
        if (activity.isDestroyed || activity.isFinishing) {
            return false
        }
        if (!remoteConfig.getBoolean("ask_for_rating_enabled")) {
            return false
        }
        val enabled = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(PREF_ASK_FOR_RATING, true)
        val baseLaunchTimes = remoteConfig.getLong("ask_for_rating_first_time")
        // Launches are counted from the remote first-time value. With first_time = 3 and interval
        // = 5, launch 13 gives 10, and 10 % 5 = 0, so the dialog shows; launch 2 gives -1, so it
        // does not.
        val launchedTimes = (PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(PREF_APP_LAUNCHED_TIMES, 0) - baseLaunchTimes).toInt()
        val shouldShow = enabled &&
                launchedTimes >= 0 && launchedTimes % remoteConfig.getLong("ask_for_rating_interval") == 0L

        if (shouldShow) {
            AlertDialog.Builder(activity)
                    .setMessage(R.string.ask_for_rating_msg)
                    .setNegativeButton(R.string.never, AskForRatingNeverListener(activity))
                    .setPositiveButton(R.string.rate, AskForRatingRateListener(activity))
                    .setNeutralButton(R.string.later, AskForRatingLaterListener())
                    .show()
        }
        // Tells the caller whether a rating dialog is now on screen.
        return shouldShow
    }

    fun askForDonationIfNecessary(activity: androidx.appcompat.app.AppCompatActivity, remoteConfig: FirebaseRemoteConfig) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (!remoteConfig.getBoolean("ask_for_donating_enabled")) {
            return
        }
        // Donors are never prompted, whatever the counters say.
        if (IAPHelper.isDonated(activity)) {
            return
        }
        val enabled = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(PREF_ASK_FOR_DONATING, true)
        val baseLaunchTimes = remoteConfig.getLong("ask_for_donating_first_time")
        // The same arithmetic as the rating prompt, but with its own remote first-time and
        // interval keys; both prompts read the shared launch counter.
        val launchedTimes = (PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(PREF_APP_LAUNCHED_TIMES, 0) - baseLaunchTimes).toInt()
        val shouldShow = enabled &&
                launchedTimes >= 0 && launchedTimes % remoteConfig.getLong("ask_for_donating_interval") == 0L

        if (shouldShow) {
            AlertDialog.Builder(activity)
                    .setMessage(R.string.ask_for_donating_msg)
                    .setNegativeButton(R.string.never, AskForDonationNeverListener(activity))
                    .setPositiveButton(R.string.donate, AskForDonationDonateListener(activity))
                    .setNeutralButton(R.string.later, AskForDonationLaterListener())
                    .show()
        }
    }

    @JvmStatic
    fun setLocale(activity: Activity, locale: String?) {
        // Stored under a literal key that is not among the constants above; a null locale is
        // written as null.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_locale", locale).apply()
        // Reset with commit before the restart, so the relaunched activity reads a 0 timestamp.
        setLastUpdateTimeOfCountries(activity, 0)
        setLastUpdateTimeOfSavedSpots(activity, 0)
        val intent = Intent()
        intent.setClass(activity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the current task's activities and starts MainActivity
        // fresh, so it is created again after the locale change.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    fun getCurrentLocation(locationProviderClient: FusedLocationProviderClient,
                           listener: OnSuccessListener<Location>) {
        // With neither fine nor coarse permission granted, the method returns without calling the
        // listener at all.
        if (ActivityCompat.checkSelfPermission(locationProviderClient.applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(locationProviderClient.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // The fused last-known location can succeed with a null Location; the listener is wrapped
        // in CurrentLocationSuccessListener.
        locationProviderClient.lastLocation
                .addOnSuccessListener(CurrentLocationSuccessListener(listener))
    }

    fun isLocationServiceEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        // Each provider is checked on its own; an exception leaves only that flag false.
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }

        return gpsEnabled || networkEnabled
    }

    /**
     * Checking the location permission.
     */
    fun locationPermissionRequired(
            appCompatActivity: AppCompatActivity, permissionRequestCode: Int, ask: Boolean): Boolean {
        // Returns true only when a location permission is held, location services are on, and the
        // my-location preference is true; no dialog or request is shown unless ask is true.
        val resources = appCompatActivity.resources
        var permissionGranted = false
        if (ContextCompat.checkSelfPermission(appCompatActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(appCompatActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ask) {
                // Rationale is true after an earlier denial that did not block future requests, so
                // an explanation dialog comes before any new request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val builder = AlertDialog.Builder(appCompatActivity)
                    builder.setMessage(resources.getString(R.string.prompt_location_permission))
                    builder.setPositiveButton(R.string.grant_permission, LocationPermissionGrantListener(appCompatActivity, permissionRequestCode))
                    builder.setNegativeButton(com.fenrovo.android.R.string.cancel, LocationPermissionCancelListener())
                    builder.show()
                } else {
                    // With no rationale, a stored "asked" flag means the system will not show its
                    // prompt again, so the user is sent to the settings screen instead.
                    if (PreferenceManager.getDefaultSharedPreferences(appCompatActivity).getBoolean(
                                    PREF_ASKED_LOCATION_PERMISSION, false)) {
                        val builder = AlertDialog.Builder(appCompatActivity)
                        builder.setMessage(resources.getString(R.string.prompt_location_permission))
                        builder.setPositiveButton(R.string.launch_settings, LocationPermissionSettingsListener(appCompatActivity))
                        builder.setNegativeButton(com.fenrovo.android.R.string.cancel, LocationSettingsCancelListener())
                        builder.show()
                    } else {
                        // First request only: fine location is requested and the flag is stored,
                        // so the next denial falls into the settings branch.
                        ActivityCompat.requestPermissions(appCompatActivity,
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
                        PreferenceManager.getDefaultSharedPreferences(appCompatActivity).edit()
                                .putBoolean(PREF_ASKED_LOCATION_PERMISSION, true)
                                .apply()
                    }
                }
            }
        } else {
            if (isLocationServiceEnabled(appCompatActivity)) {
                // The preference defaults to true; once the user turns it off, the result is false
                // even though the permission is held.
                if (!PreferenceManager.getDefaultSharedPreferences(appCompatActivity)
                                .getBoolean(PREF_MY_LOCATION_ENABLED, true)) {
                    if (ask) {
                        val builder = AlertDialog.Builder(appCompatActivity)
                        builder.setMessage(resources.getString(R.string.location_not_enabled))
                        builder.setPositiveButton(R.string.open_location_settings, LocationNotEnabledSettingsListener(appCompatActivity))
                        builder.setNegativeButton(com.fenrovo.android.R.string.cancel, LocationNotEnabledCancelListener())
                        builder.show()
                    }
                    permissionGranted = false
                } else {
                    // Set before the try, so a missing LOCATION_MODE setting still leaves the
                    // result true.
                    permissionGranted = true
                    try {
                        // The battery-saving mode reminder appears at most once, because the flag
                        // is cleared right after the dialog is shown, whatever the user picks.
                        if (Settings.Secure.getInt(appCompatActivity.contentResolver, Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                                && ask
                                && PreferenceManager.getDefaultSharedPreferences(appCompatActivity)
                                        .getBoolean(PREF_ACCURACY_MODE_REMINDER_ENABLED, true)) {
                            val builder = AlertDialog.Builder(appCompatActivity)
                            builder.setMessage(resources.getString(R.string.request_high_accuracy_mode))
                            builder.setPositiveButton(R.string.open_location_settings, AccuracyModeSettingsListener(appCompatActivity))
                            builder.setNegativeButton(com.fenrovo.android.R.string.cancel, AccuracyModeCancelListener())
                            builder.show()
                            PreferenceManager.getDefaultSharedPreferences(appCompatActivity).edit()
                                    .putBoolean(PREF_ACCURACY_MODE_REMINDER_ENABLED, false)
                                    .apply()
                        }
                    } catch (e: Settings.SettingNotFoundException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // The permission is held but both providers are off, so the result is false.
                if (ask) {
                    val builder = AlertDialog.Builder(appCompatActivity)
                    builder.setMessage(resources.getString(R.string.location_not_enabled))
                    builder.setPositiveButton(R.string.open_location_settings, LocationOffSettingsListener(appCompatActivity))
                    builder.setNegativeButton(com.fenrovo.android.R.string.cancel, LocationOffCancelListener())
                    builder.show()
                }
                permissionGranted = false
            }
        }
        return permissionGranted
    }

    fun getLastUpdateTimeOfSavedSpots(context: Context?): Long {
        // Returns 0 when the key is missing, and that is the same value the resets write.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                PREF_LAST_UPDATE_TIME_OF_SAVED_SPOTS, 0)
    }

    @JvmStatic
    fun setLastUpdateTimeOfSavedSpots(context: Context?, time: Long) {
        // commit writes synchronously, so a read that follows at once, or a restart from
        // setLocale, sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREF_LAST_UPDATE_TIME_OF_SAVED_SPOTS, time)
                .commit()
    }

    fun getLastUpdateTimeOfCountries(context: Context?): Long {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                PREF_LAST_UPDATE_TIME_OF_COUNTRIES, 0)
    }

    fun setLastUpdateTimeOfCountries(context: Context?, time: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREF_LAST_UPDATE_TIME_OF_COUNTRIES, time)
                .commit()
    }

    fun setCustomLocaleEnabled(context: Context?, enabled: Boolean) {
        // Shares its key with hasSetLocalEnabled, which reads false when nothing is stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_SET_CUSTOM_LOCALE, enabled)
                .commit()
    }

    fun hasSetLocalEnabled(context: Context?): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_SET_CUSTOM_LOCALE, false)
    }

    fun getActivityFromContext(context: Context?): Activity? {
        if (context is Activity) {
            return context
        } else if (context is ContextWrapper && context.baseContext is Activity) {
            return context.baseContext as Activity
        }
        return null
    }

    fun decodeHtmlAttr(value: String?): String {
        if (value == null) {
            return ""
        }
        // An empty string, or any string when IS_CHS is false, comes back unchanged.
        if (TextUtils.isEmpty(value) || !IS_CHS) {
            return value
        }
        // Parses entities and tags and keeps only the text, so "a &amp; b" becomes "a & b" and
        // "<b>x</b>" becomes "x".
        return Html.fromHtml(value).toString()
    }
}
