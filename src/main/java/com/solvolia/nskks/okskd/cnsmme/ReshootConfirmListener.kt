/*
 * Handles confirmation in the retake-and-replace dialog by recording which pager page is being
 * retaken and then opening the camera screen for a result.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import com.app.feature.photo.camera.ComicCameraActivity
import android.content.Intent

import androidx.viewpager2.widget.ViewPager2

import com.bx.scan.kuaiwen.R

import app.ui.export.dialog.TitleContentDialog

/**
 * 重拍替换确认监听器
 */
class ReshootConfirmListener(
    private val activity: PhotoPreviewActivity
) : TitleContentDialog.OnCancelListener {

    override fun onClick() {
        // 1. 保存页码
        activity.getEditedPhotoOrDefault()?.let {
            // Stored only when an edited photo exists; otherwise retakeIndex keeps its earlier
            // value.
            activity.retakeIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        }
        // 2. 跳转拍照页面
        val intent = Intent(activity,ComicCameraActivity::class.java)
        intent.putExtra("contentType", activity.contentType)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", activity.cardType)
        // The camera result returns to the activity under request code 600.
        activity.startActivityForResult(intent, 600)
    }
}
