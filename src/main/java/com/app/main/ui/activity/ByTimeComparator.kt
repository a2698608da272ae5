package com.app.main.ui.activity

import app.data.local.db.Note
import java.util.Comparator

class ByTimeComparator<T> : Comparator<T> {
    /**
     * Ascending by time, with null times first; casts to Note.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues((l as Note).timestamp, (r as Note).timestamp)
}
