package com.solvolia.nskks.okskd.cnsmme

import scanner.ui.dialog.save.SaveFileDialog

/**
 * 显示保存文档对话框
 */
class ShowSaveDialogAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity : PhotoPreviewActivity = activity

    override fun invoke() {
        // Uses the fallback photo, so the dialog still opens when no edited copy exists.
        val photo = activity.editedPhotoOrDefault
        if (photo != null) {
            val saveFileDialog = SaveFileDialog(
                activity,
                System.currentTimeMillis(),
                photo.text
            )
            // Export results go to the callback, which reports success and opens the saved file.
            saveFileDialog.setOnFormatSelectedListener(SaveFileCallback(activity))
            saveFileDialog.show()
        }
    }
}
