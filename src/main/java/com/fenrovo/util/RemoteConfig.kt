/*
 * Holds the key names for remote config values. Rating and donation prompts each have an enabled
 * key, a first-time key and an interval key, and one more key holds the autocomplete delay in
 * milliseconds.
 */
package com.fenrovo.util

class RemoteConfig {
    companion object {
        const val KEY_ASK_FOR_RATING_ENABLED: String = "ask_for_rating_enabled"
        const val KEY_ASK_FOR_RATING_FIRST_TIME: String = "ask_for_rating_first_time"
        const val KEY_ASK_FOR_RATING_INTERVAL: String = "ask_for_rating_interval"

        const val KEY_ASK_FOR_DONATING_ENABLED: String = "ask_for_donating_enabled"
        const val KEY_ASK_FOR_DONATING_FIRST_TIME: String = "ask_for_donating_first_time"
        const val KEY_ASK_FOR_DONATING_INTERVAL: String = "ask_for_donating_interval"

        const val KEY_GOOGLE_AUTOCOMPLETE_DELAY_MS: String = "google_autocomplete_delay_ms"
    }
}
