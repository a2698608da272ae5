package com.app.feature.photo.camera

import androidx.camera.core.ImageCapture

class FlashToggleAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        // Alternates flash mode between off and on; any mode other than off becomes off.
        if (activity.getFlashMode() == ImageCapture.FLASH_MODE_OFF) {
            activity.setFlashMode(ImageCapture.FLASH_MODE_ON)
        } else {
            activity.setFlashMode(ImageCapture.FLASH_MODE_OFF)
        }
        // Pushes the new mode to the capture use case; skipped when it is null.
        activity.getImageCapture()?.setFlashMode(activity.getFlashMode())
    }
}
