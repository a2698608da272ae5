/*
 * Crops the preview to the overlay frame and saves the result as a new PNG named by the current
 * time. The current page's path is replaced with that file in the source photo and in the edited
 * photo. The pager then refreshes that page, and crop mode ends.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bx.scan.kuaiwen.R
import app.core.BitmapUtil
import app.core.FileUtil

/**
 * 裁剪图片
 */
class CropAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity: PhotoPreviewActivity = activity

    override fun invoke() {
        val cropBitmap = activity.findViewById<CropView>(R.id.crop_view).crop(activity.findViewById<FrameOverlayView>(R.id.overlay_view).frameRect)
        val newFile = FileUtil.createFile(activity, System.currentTimeMillis().toString() + ".png")
        if (BitmapUtil.saveBitmap(cropBitmap, newFile)) {
            cropBitmap?.recycle()
            val originalPhoto = activity.sourcePhoto
            if (originalPhoto != null) {
                // The pager's current index picks the entry to replace, so each paths list must
                // already hold an entry at that index.
                originalPhoto.paths!!.set(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem, newFile.absolutePath)
            }
            activity.getEditedPhotoOrDefault()!!.paths!!.set(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem, newFile.absolutePath)
            activity.pagerAdapter.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
        }
        // Crop mode ends even when the save fails, and in that case every path stays unchanged.
        activity.setCropMode(false)
    }
}
