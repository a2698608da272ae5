/*
 * Calls finishWithPhotos on the activity, passing the stored message string through.
 */
package com.app.feature.photo.camera

class ShowMessageAction(
    val activity: ComicCameraActivity,
    val message: String
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.finishWithPhotos(message)
    }
}
