/*
 * Wraps the activity's resetPreview call as a no-argument function for callers.
 */
package com.app.feature.photo.camera

class ResetPreviewAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.resetPreview()
    }
}
