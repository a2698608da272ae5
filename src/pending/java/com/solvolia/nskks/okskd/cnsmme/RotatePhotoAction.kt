package com.solvolia.nskks.okskd.cnsmme

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.bx.scan.kuaiwen.R
import scanner.data.local.db.note.NoteDaoImpl
import scanner.utils.image.bitmap.Note

/**
 * 旋转图片
 */
class RotatePhotoAction(activity: PhotoPreviewActivity) : () -> Unit {

    private val activity: PhotoPreviewActivity = activity

    override fun invoke() {
        val photo = activity.editedPhoto
        // Needs an edited photo with at least one image; the path list must also hold the current
        // pager page.
        if (photo != null && photo.imagePaths!!.size > 0) {
            val options = BitmapFactory.Options()
            var bitmap: Bitmap? = BitmapFactory.decodeFile(
                photo.imagePaths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem], options
            )
            val rotate = Note.readPictureDegree(photo.imagePaths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
            // Applies the file's stored orientation first, so the extra turn starts from the
            // upright image.
            if (rotate != 0) {
                bitmap = Note.rotateBitmap(bitmap, rotate)
            }
            // Turns the upright bitmap a further 90 degrees the other way; skipped when decoding
            // failed.
            if (bitmap != null) bitmap = Note.rotate(-90, bitmap)
            if (bitmap != null) {
                val newFile = NoteDaoImpl.createImageFile(activity, System.currentTimeMillis().toString() + ".png")
                // The old file stays in place; only the current page's path is swapped, and only
                // when the save succeeds.
                if (Note.saveBitmap(bitmap, newFile)) {
                    bitmap.recycle()
                    photo.imagePaths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = newFile.absolutePath
                    activity.previewAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }
}
