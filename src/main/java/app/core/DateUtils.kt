package app.core

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Null when the text does not match the pattern.
     */
    fun stringToDate(str: String?, pattern: String): Date? {
        return try {
            // Null text gives null without parsing; parse may match only the start of the text and
            // ignore the rest.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(str ?: return null)
        } catch (e: ParseException) {
            null
        }
    }

    /** Milliseconds as "yyyy-MM-dd HH:mm:ss". */
    fun formatTime(millis: Long): String {
        // Uses the device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
    }
}
