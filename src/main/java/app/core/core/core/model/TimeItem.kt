package app.core.core.core.model

/**
 * A delay of the fake call in seconds, as a row of the time picker.
 */
data class TimeItem(val time: Int, var isSelected: Boolean)
