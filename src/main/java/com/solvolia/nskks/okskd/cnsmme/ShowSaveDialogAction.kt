/*
 * Opens a save dialog for the current photo's text, passing the current time in milliseconds, and
 * attaches a SaveFileCallback so that a finished export is announced and opened.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import app.ui.export.SaveFileDialog

/**
 * 显示保存文档对话框
 */
class ShowSaveDialogAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity : PhotoPreviewActivity = activity

    override fun invoke() {
        val photo = activity.getEditedPhotoOrDefault()
        if (photo != null) {
            val saveFileDialog = SaveFileDialog(
                activity,
                System.currentTimeMillis(),
                photo.text
            )
            saveFileDialog.setOnFileSavedListener(SaveFileCallback(activity))
            saveFileDialog.show()
        }
    }
}
