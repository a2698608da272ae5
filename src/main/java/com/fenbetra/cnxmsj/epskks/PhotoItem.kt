package com.fenbetra.cnxmsj.epskks

/** One image of the album picker or of the detail screen's choose mode. */
class PhotoItem {
    /**
     * Stays empty until a path is set.
     */
    var path: String = ""
    var isChoose: Boolean = false
    /**
     * Shows or hides the check mark. isChoose is its state.
     */
    var isShowChoose: Boolean = false
}
