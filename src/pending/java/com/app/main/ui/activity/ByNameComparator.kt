package com.app.main.ui.activity

import app.common.util.view.CommonUtils
import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem
import java.util.Comparator

class ByNameComparator<T> : Comparator<T> {
    /**
     * Compares pinyin forms so Chinese names sort alphabetically; casts to FolderItem as
     * ByTypeComparator does.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues(CommonUtils.toPinyin((l as FolderItem).name), CommonUtils.toPinyin((r as FolderItem).name))
}
