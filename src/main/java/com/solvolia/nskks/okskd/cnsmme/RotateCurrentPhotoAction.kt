/*
 * Turns the photo on the current pager page a quarter turn. It decodes the file, applies the
 * file's EXIF orientation, rotates the bitmap by -90, saves it as a new PNG and points that page's
 * path at the new file.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import android.graphics.BitmapFactory

import androidx.viewpager2.widget.ViewPager2

import com.bx.scan.kuaiwen.R

import app.core.BitmapUtil
import app.core.FileUtil

/**
 * 功能描述：旋转当前页
 */
class RotateCurrentPhotoAction(private val activity: PhotoPreviewActivity) : Function0<Unit> {
    override fun invoke() {
        if (activity.getEditedPhotoOrDefault() == null) {
            return
        }
        // Stops early when there is no edited photo or the path list is empty. Otherwise the
        // pager's current item must be a valid index into paths.
        if (activity.getEditedPhotoOrDefault()!!.paths!!.size <= 0) {
            return
        }
        val options = BitmapFactory.Options()
        var bitmap = BitmapFactory.decodeFile(
            activity.getEditedPhotoOrDefault()!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
            options
        )
        // Orientation is read from the same file, so the decoded pixels are corrected before the
        // extra turn. A value of 0 leaves the bitmap as decoded.
        val orientation =
            BitmapUtil.readExifOrientation(
                activity.getEditedPhotoOrDefault()!!.paths!![activity.findViewById<ViewPager2>(
                    R.id.imgs_viewpager
                ).currentItem]
            )
        if (orientation != 0) {
            bitmap = BitmapUtil.rotateBitmap(orientation, bitmap)
        }
        if (bitmap != null) {
            // 旋转90角度
            var rotateBitmap = BitmapUtil.rotateBitmap(-90, bitmap)
            if (rotateBitmap != null) {
                val file =
                    FileUtil.createFile(
                        activity,
                        "${System.currentTimeMillis()}" + ".png"
                    )
                val b = BitmapUtil.saveBitmap(rotateBitmap, file)
                // If the save fails, the path list and adapter stay unchanged and the page keeps
                // its old image.
                if (b) {
                    rotateBitmap.recycle()
                    val paths = activity.getEditedPhotoOrDefault()!!.paths!!
                    // For example, on page 2, paths[2] becomes the new PNG path and only adapter
                    // item 2 is rebound.
                    paths.set(
                        activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                        file.absolutePath
                    )
                    activity.pagerAdapter.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                }
            }
        }
    }
}
