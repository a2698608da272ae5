/*
 * Rotates the current page's image a quarter turn. It decodes the file, applies the file's stored
 * orientation, turns the image by -90 degrees and saves it as a new PNG. The edited photo's path
 * for that page then points at the new file, and the whole pager refreshes.
 */
package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.bx.scan.kuaiwen.R
import app.core.BitmapUtil
import app.core.FileUtil

/**
 * 旋转图片
 */
class RotatePhotoAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity: PhotoPreviewActivity = activity

    override fun invoke() {
        val photo = activity.editedPhoto
        if (photo != null && photo.paths!!.size > 0) {
            val options = BitmapFactory.Options()
            var bitmap: Bitmap? = BitmapFactory.decodeFile(
                photo.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem], options
            )
            val rotate = BitmapUtil.readExifOrientation(photo.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
            // A stored orientation is applied first, so the -90 turn adds to it; a value of 0
            // skips this step.
            if (rotate != 0) {
                bitmap = BitmapUtil.rotateBitmap(rotate, bitmap)
            }
            if (bitmap != null) bitmap = BitmapUtil.rotateBitmap(-90, bitmap)
            if (bitmap != null) {
                val newFile = FileUtil.createFile(activity, System.currentTimeMillis().toString() + ".png")
                if (BitmapUtil.saveBitmap(bitmap, newFile)) {
                    bitmap.recycle()
                    // Only the edited photo's path changes, and only after a successful save; a
                    // failed decode or save leaves the paths as they were.
                    photo.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = newFile.absolutePath
                    activity.pagerAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
