/*
 * Exposes ComicCameraActivity.toggleLight as a reusable () -> Unit callback value.
 */
package com.app.feature.photo.camera

class LightToggleAction(private val activity: ComicCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.toggleLight()
    }
}
