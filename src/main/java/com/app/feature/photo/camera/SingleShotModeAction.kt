/*
 * When invoked, this action sets the activity's shoot mode to 1.
 */
package com.app.feature.photo.camera

class SingleShotModeAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.setShootMode(1)
    }
}
