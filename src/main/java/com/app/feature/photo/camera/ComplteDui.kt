package com.app.feature.photo.camera

/**
 * 完成: the text/confirm sheet whose 完成 saves the document (result 999). 文字提取 (type 2) first
 * recognises its pages; the sheet opens with their texts.
 */
class ComplteDui(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        if (activity.contentType == 2) ImmediateVerify(activity)() else activity.showWordEditDialog(2)
    }
}
