/*
 * Shows the activity's shared confirm dialog with RetakeConfirmListener handling the confirm
 * click.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import app.ui.export.dialog.TitleContentDialog

/**
 * 显示重拍对话框
 */
class ShowRetakeDialogAction(private val activity: PhotoPreviewActivity) : Function0<Unit> {
    override fun invoke() {
        if (activity.confirmDialog == null) {
            // Built lazily and stored on the activity, so it is shared with
            // ShowReshootDialogAction.
            activity.confirmDialog = TitleContentDialog(
                activity,
                "重拍替换",
                "重拍替换将删除当前图片，确定重拍吗？"
            )
        }
        // Set every time, replacing any listener that the other action left on the shared dialog.
        activity.confirmDialog!!.setConfirmClickListener(RetakeConfirmListener(activity))
        activity.confirmDialog!!.show()
        activity.confirmDialog!!.setTitle("重拍替换")
        activity.confirmDialog!!.setTip("重拍替换将删除当前图片，确定重拍吗？")
    }
}
