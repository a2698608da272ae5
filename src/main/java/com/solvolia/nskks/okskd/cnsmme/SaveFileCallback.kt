/*
 * Called when an export finishes. If the export reports a non-empty path, it shows a success toast
 * and opens the saved file.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import android.widget.Toast
import java.io.File
import app.core.FileUtil
import app.ui.export.SaveFileDialog

/**
 * 导出完成后提示并打开文件
 */
class SaveFileCallback(activity: PhotoPreviewActivity):SaveFileDialog.OnFileSavedListener {

    private val activity: PhotoPreviewActivity = activity

    override fun onFileSaved(path: String?) {
        // A null or empty path counts as nothing saved, so no toast is shown and no file is
        // opened.
        if (!path.isNullOrEmpty()) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            //打开文件
            FileUtil.openFile(activity, File(path))
        }
    }
}
