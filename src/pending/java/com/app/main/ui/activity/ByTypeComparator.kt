package com.app.main.ui.activity

import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem
import java.util.Comparator

class ByTypeComparator<T> : Comparator<T> {
    /**
     * Casts both sides to FolderItem, so sorting any other type throws ClassCastException; null
     * sortKey sorts first.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues((l as FolderItem).sortKey, (r as FolderItem).sortKey)
}
