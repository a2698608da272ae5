package com.solvolia.nskks.okskd.cnsmme

import app.ui.common.dialog.ConfirmDialog

/**
 * 显示重拍对话框
 */
class ShowRetakeDialogAction(private val activity: PhotoPreviewActivity) : Function0<Unit> {
    override fun invoke() {
        if (activity.reshootDialog == null) {
            activity.reshootDialog = ConfirmDialog(
                activity,
                "重拍替换",
                "重拍替换将删除当前图片，确定重拍吗？"
            )
        }
        // The dialog is shared with ShowReshootDialogAction, so its listener is set again on every
        // call.
        activity.reshootDialog!!.setOnConfirmListener(RetakeConfirmListener(activity))
        activity.reshootDialog!!.show()
        // Title and message are set after show(), each time the dialog is opened.
        activity.reshootDialog!!.setTitleText("重拍替换")
        activity.reshootDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
    }
}
