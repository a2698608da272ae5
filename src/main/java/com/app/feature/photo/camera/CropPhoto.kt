package com.app.feature.photo.camera

/** Opens the crop view on the page shown. */
class CropPhoto(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        activity.setCropMode(true)
    }
}
