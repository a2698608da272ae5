package com.app.feature.photo.camera

import android.content.Intent

class OpenSelectorAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        // Opens the photo picker with the retake flag, selection number and content type; the
        // result returns under request code 700.
        val intent = Intent(activity, PhotoSelectActivity::class.java)
            .putExtra("isagin", activity.getIsAgain())
            .putExtra("isSelectorqNumber", activity.getSelectorNumber())
            .putExtra("contentType", activity.getContentType())
            .putExtra("cardType", activity.cardTypeName)
        activity.startActivityForResult(intent, 700)
    }
}
