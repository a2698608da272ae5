package com.app.main.ui.activity

import app.common.util.view.CommonUtils
import app.data.local.db.Note
import java.util.Comparator

class ByNameComparator<T> : Comparator<T> {
    /**
     * Compares pinyin forms so Chinese names sort alphabetically; casts to Note as
     * ByTypeComparator does.
     */
    override fun compare(l: T?, r: T?): Int =
        compareValues(CommonUtils.toPinyin((l as Note).name), CommonUtils.toPinyin((r as Note).name))
}
