package com.app.feature.photo.camera

import common.permission.request.core.ActivityHelper

/**
 * Requests permission first, then runs OpenAlbumAction.
 */
class OpenAlbumWithPermissionAction(
    val activity: PhotoSelectorActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        ActivityHelper.requestPermission(activity, OpenAlbumAction(activity))
    }
}
