package com.app.feature.photo.camera

import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.bx.scan.kuaiwen.R
import com.media.photo.model.Photo

/**
 * Writes the document's title onto the page shown, into the watermarked copy of the photo.
 */
class WaterMark(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        val source = activity.sourcePhoto ?: return
        if (activity.watermarkedPhoto == null) {
            activity.watermarkedPhoto = Photo(ArrayList(source.paths!!), source.type, source.title, source.cardType, source.dataId, source.timestamp)
        }
        val index = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        val bitmap = BitmapFactory.decodeFile(activity.watermarkedPhoto!!.paths!![index]) ?: return
        if (activity.saveWatermarkBitmap(bitmap, source.title, index)) {
            activity.getPreviewAdapter().submit(activity.watermarkedPhoto!!.paths)
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(index, false)
        }
    }
}
