package com.app.feature.photo.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import com.bx.scan.kuaiwen.R
import app.core.ToastUtil
import app.ui.export.dialog.TitleContentDialog

/**
 * Confirm handler keyed by mode: 4 finishes the activity, others refresh the preview first.
 */
class ShootModeCallback(
    val mode: Int,
    val activity: ComicCameraActivity,
    val index: Int
) : TitleContentDialog.OnCancelListener {

    override fun onClick() {
        perform()
    }

    fun perform() {
        if (mode == 4) {
            activity.finish()
        } else {
            activity.clearPhotos()
            // Modes 1 and 2 only toast when the content type is not 1; otherwise they fall
            // through with no further effect.
            if (mode != 0 && activity.getContentType() != 1) {
                ToastUtil.show(if (mode == 1) "启用单张拍摄" else "启用多张拍摄")
            } else {
                if (mode == 0) {
                    // Mode 0 applies the same index to the mode tab, content type and UI mode.
                    activity.selectModeTab(index)
                    activity.setContentType(index)
                    activity.setUiMode(index)
                } else if (mode == 3) {
                    // Mode 3 marks the multi-shot button selected and hides the camera panel.
                    activity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                    activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                }
            }
        }
    }
}
