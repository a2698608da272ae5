package com.app.feature.photo.camera

/** 完成: the text/confirm sheet whose 完成 saves the document (result 999). */
class ComplteDui(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        activity.showActionSheet(2)
    }
}
