/*
 * Copies the text of the activity's current photo to the clipboard as plain text and shows a short
 * toast.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * 复制文本
 */
class CopyTextAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity: PhotoPreviewActivity = activity

    override fun invoke() {
        val photo = activity.getEditedPhotoOrDefault()
        // Nothing is copied and no toast appears when there is no photo or the photo has no text.
        if (photo != null && photo.text != null) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", photo.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
