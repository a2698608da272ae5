package com.solvolia.nskks.okskd.cnsmme

import android.widget.Toast
import java.io.File
import scanner.data.local.db.note.NoteDao
import scanner.ui.dialog.save.SaveFileDialog

/**
 * 导出完成后提示并打开文件
 */
class SaveFileCallback(activity: PhotoPreviewActivity):SaveFileDialog.OnFormatSelectedListener {

    private val activity: PhotoPreviewActivity = activity

    /**
     * An empty path means nothing was exported, so no toast is shown and no file is opened.
     */
    override fun onFormatSelected(path: String) {
        if (path.isNotEmpty()) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            //打开文件
            NoteDao.openFile(activity, File(path))
        }
    }
}
