/*
 * Passes PermissionHelper.request the activity and an OpenSelectorAction, which launches the photo
 * picker under request code 700.
 */
package com.app.feature.photo.camera

import app.core.PermissionHelper

class OpenSelectorWithPermissionAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        PermissionHelper.request(activity, OpenSelectorAction(activity))
    }
}
