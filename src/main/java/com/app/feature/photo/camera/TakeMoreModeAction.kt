/*
 * When invoked, this action sets the activity's shoot mode to 2.
 */
package com.app.feature.photo.camera

class TakeMoreModeAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.setShootMode(2)
    }
}
