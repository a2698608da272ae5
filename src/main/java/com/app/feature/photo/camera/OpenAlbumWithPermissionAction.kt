/*
 * Hands PermissionHelper.request the activity and an OpenAlbumAction that opens the photo picker.
 */
package com.app.feature.photo.camera

import app.core.PermissionHelper

class OpenAlbumWithPermissionAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        PermissionHelper.request(activity, OpenAlbumAction(activity))
    }
}
