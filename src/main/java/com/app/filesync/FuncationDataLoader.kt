/*
 * Builds a list of mode labels from the two flags and assigns it to the view model's modeNames
 * once.
 */
package com.app.filesync

import java.util.ArrayList

suspend fun funcationDataLoader(viewModel: CardScanViewModel, isagin : Int,contentType : Int) {
    val modeNames: MutableList<String> = ArrayList()
    // isagin == 0 lists every entry; otherwise only the one for the content type
    if (isagin == 0) {
        modeNames.add("文档扫描")
        modeNames.add("")
        modeNames.add("文字提取")
    } else {
        // A contentType other than 0, 1 or 2 adds nothing, so an empty list is published.
        when(contentType){
            0 -> {
                modeNames.add("文档扫描")
            }
            1 -> {
                modeNames.add("")
            }
            2-> {
                modeNames.add("文字提取")
            }

        }
    }
    viewModel.modeNames.value = modeNames
}
