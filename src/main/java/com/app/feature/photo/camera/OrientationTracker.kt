/*
 * Turns device orientation in degrees into the image capture's target rotation, so it follows how
 * the phone is held.
 */
package com.app.feature.photo.camera

import android.view.OrientationEventListener
import android.view.Surface

class OrientationTracker(
    val activity: ComicCameraActivity
) : OrientationEventListener(activity) {

    override fun onOrientationChanged(orientation: Int) {
        // ORIENTATION_UNKNOWN leaves the rotation as it was.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return
        }
        // Each band is centred on a 90° mark; e.g. 100 gives ROTATION_270, and 330 or 20 give
        // ROTATION_0.
        val rotation = when {
            orientation in 45..134 -> Surface.ROTATION_270
            orientation in 135..224 -> Surface.ROTATION_180
            orientation in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        if (activity.getImageCapture() != null) {
            activity.getImageCapture()!!.setTargetRotation(rotation)
        }
    }
}
