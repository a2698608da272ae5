package com.app.feature.photo.camera

/**
 * Keeps the rotated front/back pages and shows the two-sided preview again.
 */
class LeftComplete(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        activity.editedPhoto?.let {
            activity.sourcePhoto!!.paths = ArrayList(it.paths!!)
            activity.watermarkedPhoto?.paths = ArrayList(it.paths!!)
        }
        activity.showPreviewLayout()
        activity.showPhotoPreview()
    }
}
