package com.app.feature.photo.camera

class FlashToggleAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        // Alternates flash mode between 2 and 1; any value other than 2 becomes 2.
        if (activity.getFlashModeStatic() == 2) {
            activity.setFlashModeStatic(1)
        } else {
            activity.setFlashModeStatic(2)
        }
        // Pushes the new mode to the capture use case; skipped when it is null.
        activity.getImageCapture()?.setFlashMode(activity.getFlashModeStatic())
    }
}
