/*
 * Turns a string of seconds since the epoch into display text. getTranslatedTime gives relative
 * wording for recent times, using isToday and isYesterday against the device clock. It hands older
 * times to getFormattedTime, which picks a BzSettings formatter by whether the date is today or in
 * the current year. Both return an empty string when the string is not a whole number, and
 * getFormattedTime also does so when the chosen formatter is null.
 */
package com.fenrovo.android.utils

import android.content.Context

import com.fenrovo.android.BzSettings
import com.fenrovo.android.R

import java.util.Calendar
import java.util.Date

class DateTimeUtils {
    companion object {
        fun getTranslatedTime(context: Context, timestampString: String, simple: Boolean = false) : String {
            timestampString.toLongOrNull()?.let { timestamp ->
                val date = Date(timestamp * 1000)
                val today = Calendar.getInstance()
                val day = Calendar.getInstance()
                day.timeInMillis = date.time
                // This is the number of milliseconds from the timestamp to now. A future timestamp
                // gives a negative diff, which lands in the first branch.
                var diff = today.time.time - day.time.time

                // Less than one hour reads as now. For example, a diff of 7,200,000 ms skips this
                // branch and, if the date is today, gives 2 hours through integer division.
                return if (diff < 3600000 ) {
                    context.getString(R.string.now)
                } else if (isToday(day) && diff < 86400000) {
                    return context.getString(R.string.pattern_hours_ago,diff/3600000)
                } else if (isYesterday(day)) {
                    context.getString(R.string.yesterday)
                } else if (diff < 86400000*3) {
                    return context.getString(R.string.pattern_days_ago,diff/86400000)
                } else {
                    // Anything three days old or older falls through to absolute formatting.
                    getFormattedTime(timestampString, simple)
                }
            }
            return ""
        }

        fun getFormattedTime(timestampString: String, simple: Boolean = false) : String {
            timestampString.toLongOrNull()?.let { timestamp ->
                val date = Date(timestamp * 1000)
                val today = Calendar.getInstance()
                val day = Calendar.getInstance()
                day.timeInMillis = date.time
                // Today shows only the time. Other dates this year use the short formatters and
                // earlier years the full ones. Setting simple picks DATE_FORMATTER or
                // FULL_DATE_FORMATTER instead of their DATETIME counterparts.
                if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
                    if (today.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                            today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                        return BzSettings.TIME_FORMATTER?.format(date) ?: ""
                    } else {
                        return if (simple) {
                            BzSettings.DATE_FORMATTER?.format(date) ?: ""
                        } else {
                            BzSettings.DATETIME_FORMATTER?.format(date) ?: ""
                        }
                    }
                } else {
                    return if (simple) {
                        BzSettings.FULL_DATE_FORMATTER?.format(date) ?: ""
                    } else {
                        BzSettings.FULL_DATETIME_FORMATTER?.format(date) ?: ""
                    }
                }
            }
            return ""
        }

        fun isToday(day: Calendar) : Boolean {
            val today = Calendar.getInstance()
            return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)
        }

        fun isYesterday(day: Calendar) : Boolean {
            val today = Calendar.getInstance()
            // Calendar.add carries over month and year boundaries, so on 1 January this compares
            // against 31 December of the previous year.
            today.add(Calendar.DAY_OF_MONTH, -1)
            return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)
        }
    }
}
