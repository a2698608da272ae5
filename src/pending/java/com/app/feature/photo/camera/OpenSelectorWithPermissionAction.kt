package com.app.feature.photo.camera

import common.permission.request.core.ActivityHelper

/**
 * Requests permission first, then runs OpenSelectorAction with the same activity.
 */
class OpenSelectorWithPermissionAction(
    val activity: PhotoSelectorActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        ActivityHelper.requestPermission(activity, OpenSelectorAction(activity))
    }
}
