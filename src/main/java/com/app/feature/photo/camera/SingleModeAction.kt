/*
 * When invoked, sets the activity's shoot mode to 3.
 */
package com.app.feature.photo.camera

class SingleModeAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.setShootMode(3)
    }
}
