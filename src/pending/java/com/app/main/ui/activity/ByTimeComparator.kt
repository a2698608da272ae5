package com.app.main.ui.activity

import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem
import java.util.Comparator

class ByTimeComparator<T> : Comparator<T> {
    /**
     * Ascending by time, with null times first; casts to FolderItem.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues((l as FolderItem).time, (r as FolderItem).time)
}
