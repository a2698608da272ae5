package com.fenbetra.cnxmsj.epskks

/** One image of the album picker. */
class PhotoItem {
    var path: String = ""
    var isChoose: Boolean = false
}
