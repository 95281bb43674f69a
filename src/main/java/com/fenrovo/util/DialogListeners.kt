package com.fenrovo.util

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.fenrovo.android.iap.IAPActivity
import com.google.android.gms.tasks.OnSuccessListener

// The buttons of the dialogs ContextUtils shows.

/** A cancel or later button: it only closes its dialog. */
class DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}

typealias NetworkRequiredCancelListener = DismissListener
typealias ChinaGuardCancelListener = DismissListener
typealias DonationGuardCancelListener = DismissListener
typealias AskForRatingLaterListener = DismissListener
typealias AskForDonationLaterListener = DismissListener
typealias LocationPermissionCancelListener = DismissListener
typealias LocationSettingsCancelListener = DismissListener
typealias LocationNotEnabledCancelListener = DismissListener
typealias AccuracyModeCancelListener = DismissListener
typealias LocationOffCancelListener = DismissListener

/** Opens the system's network settings. */
class NetworkRequiredSettingsListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}

/** Opens the donation screen. */
class DonationGuardDonateListener(private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        context.startActivity(Intent(context, IAPActivity::class.java))
    }
}

/** Never asks for a rating again (pref_ask_for_rating). */
class AskForRatingNeverListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_ask_for_rating", false).apply()
    }
}

/** Opens the app's store page; who has rated is not asked again. */
class AskForRatingRateListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_ask_for_rating", false).apply()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}

/** Never asks for a donation again (pref_ask_for_donating). */
class AskForDonationNeverListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_ask_for_donating", false).apply()
    }
}

typealias AskForDonationDonateListener = DonationGuardDonateListener

/** Hands the last known location on to the caller's listener. */
class CurrentLocationSuccessListener(private val listener: OnSuccessListener<Location>) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        listener.onSuccess(location)
    }
}

/** Asks for the location permission (after the rationale). */
class LocationPermissionGrantListener(private val activity: AppCompatActivity, private val requestCode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
    }
}

/** Opens the app's system settings, where a permission that is no longer asked for can be granted. */
class LocationPermissionSettingsListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)))
    }
}

/** Turns the app's my-location setting (pref_my_location_enabled) back on and opens the location settings. */
class LocationNotEnabledSettingsListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_my_location_enabled", true).apply()
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}

/** Opens the location settings, to turn location on or switch to high accuracy. */
class LocationOffSettingsListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}

typealias AccuracyModeSettingsListener = LocationOffSettingsListener
