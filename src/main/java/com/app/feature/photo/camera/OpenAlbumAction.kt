/*
 * Launches PhotoSelectActivity with the activity's retake flag, selection number, content type and
 * card type name as extras.
 */
package com.app.feature.photo.camera

import android.content.Intent

class OpenAlbumAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        val intent = Intent(activity, PhotoSelectActivity::class.java)
            .putExtra("isagin", activity.getIsAgain())
            .putExtra("isSelectorqNumber", activity.getSelectorNumber())
            .putExtra("contentType", activity.getContentType())
            .putExtra("cardType", activity.cardTypeName)
        // The picker's result returns to the activity's onActivityResult under request code 700.
        activity.startActivityForResult(intent, 700)
    }
}
