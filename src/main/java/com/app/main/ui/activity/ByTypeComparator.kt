package com.app.main.ui.activity

import app.data.local.db.Note
import java.util.Comparator

class ByTypeComparator<T> : Comparator<T> {
    /**
     * Casts both sides to Note, so sorting any other type throws ClassCastException; null
     * sortOrder sorts first.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues((l as Note).sortOrder, (r as Note).sortOrder)
}
