package com.valrotor.bbmap.settings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.valrotor.bbmap.R
import com.valrotor.bbmap.repository.ServiceLocator
import com.fenrovo.android.BzSettings
import com.fenrovo.android.account.LoginActivity
import com.fenrovo.android.models.LogoutResult
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.ContextUtils

import kotlinx.coroutines.launch

class SettingsFragment : PreferenceFragmentCompat() {
    // --- SECTION: DATA MEMBERS --- START
    /**
     * Only used for changing the title text of the location access mode to
     * reflect the changes, made by the user in the device settings,
     * when he come back to this specific settings activity again.
     */
    private var mPrefAccuracyMode: Preference? = null
    // --- SECTION: DATA MEMBERS --- END
    // --- SECTION: PREFERENCE CREATION LIFECYCLES --- START
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        
        // With no attached context, none of the preferences below get listeners or titles.
        context?.let { ctx ->
            // present current location accuracy mode
            mPrefAccuracyMode = findPreference("pref_accuracy_mode")
            // Run after findPreference; updateAccuracyModeString dereferences mPrefAccuracyMode
            // with !!.
            updateAccuracyModeString()
            mPrefAccuracyMode?.setOnPreferenceClickListener { _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                true
            }
            
            // set account pref UI state
            findPreference<Preference>("pref_account")?.apply {
                // Account state is read once here. Both click branches finish the activity, so the
                // title is not refreshed in place.
                title = if (BzSettings.hasActiveAccount(ctx)) {
                    getString(R.string.sign_out_bbkz_account)
                } else {
                    getString(R.string.sign_in_bbkz_account)
                }
                summary = if (BzSettings.hasActiveAccount(ctx)) {
                    null
                } else {
                    getString(R.string.sign_in_bbkz_account_desc)
                }
                setOnPreferenceClickListener {
                    if (BzSettings.hasActiveAccount(ctx)) {
                        // If no client instance exists, nothing happens and the click is still
                        // consumed. The logout result is ignored, so local data is cleared
                        // whatever it reports.
                        VbApiClient.instance?.logout { _: LogoutResult ->
                            BzSettings.clearLoggedInUserInfo(ctx)
                            ContextUtils.setLastUpdateTimeOfSavedSpots(ctx, 0L)

                            // The coroutine is cancelled if the fragment is destroyed. The
                            // broadcast and finish run only after clearData completes.
                            lifecycleScope.launch {
                                // delete meta data of the spot that has been saved into local database
                                ServiceLocator.instance(ctx).dbRepository.db.spotMetaDao().clearData()
                                // send to bb-kz update state intent
                                ctx.sendBroadcast(Intent("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE"))
                                // finish this settings activity
                                activity?.finish()
                            }
                        }
                    } else {
                        // The settings screen closes right after the login screen is started.
                        Intent(activity, LoginActivity::class.java).also {
                            startActivity(it)
                        }
                        // finish this settings activity
                        activity?.finish()
                    }
                    true
                }
            }

            // determine what is the current locale, language code set. next, add a preference change
            // listener so that when user changes language code being displayed for the app, it picks
            // it  up to update the UI accordingly
            findPreference<ListPreference>(PREF_KEY_LOCALE).let { localePref ->
                val localeCode = localePref?.value
                // localeCode is captured once at creation, so later changes are compared against
                // that first value, not the last choice. Returning true lets the preference store
                // newValue.
                localePref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    if (null == localeCode || localeCode != newValue) {
                        activity?.let {
                            ContextUtils.setLocale(it, newValue.toString())
                        }
                    }
                    true
                }
            }
        }
    }

    /**
     * Only delegates, so clicks without their own listener get the default handling.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Retrieves localized location accuracy/connectivity string.
     *
     * @return localized accuracy text
     */
    private fun getAccuracyModeString(mode: Int): String {
        // Modes not listed map to an empty string, leaving the pattern's slot blank.
        return when (mode) {
            Settings.Secure.LOCATION_MODE_OFF -> getString(R.string.close)
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> getString(R.string.gps_only)
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> getString(R.string.low_battery_mode)
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> getString(R.string.high_accuracy_mode)
            else -> ""
        }
    }

    /**
     * The location mode can change in system settings while this screen is hidden, so the title is
     * re-read on every resume.
     */
    override fun onResume() {
        super.onResume()
        // ensure to update location accuracy/connectivity whenever user comes back into this activity
        updateAccuracyModeString()
    }

    /**
     * Updates the String in the [mPrefAccuracyMode] based on a string
     * resource that is specially formatted to insert the user's current
     * location accuracy mode.
     */
    private fun updateAccuracyModeString() {
        try {
            // If LOCATION_MODE is missing, getInt throws SettingNotFoundException. The title then
            // keeps its previous text.
            mPrefAccuracyMode!!.title = String.format(
                    getString(R.string.pattern_accuracy_mode),
                    // get localized string of the current location access mode
                    getAccuracyModeString(
                            Settings.Secure.getInt(activity?.contentResolver, Settings.Secure.LOCATION_MODE)
                    )
            )
        } catch (ex: Settings.SettingNotFoundException) {
            ex.printStackTrace()
        }
    } // --- SECTION: PREFERENCE CREATION LIFECYCLES --- END

    // --- SECTION: CLASS CONSTANT VALUES --- START
    companion object {
        /**
         * Must match the key of the locale ListPreference in R.xml.preferences, or findPreference
         * returns null and no listener is set.
         */
        private const val PREF_KEY_LOCALE = "pref_locale"
    } // --- SECTION: CLASS CONSTANT VALUES --- END
}
