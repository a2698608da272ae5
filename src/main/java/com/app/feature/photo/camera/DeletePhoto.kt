package com.app.feature.photo.camera

import androidx.viewpager2.widget.ViewPager2
import com.bx.scan.kuaiwen.R

/**
 * Removes the page shown (from the watermarked copy too); with no page left the screen closes.
 */
class DeletePhoto(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        val index = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        val paths = activity.sourcePhoto?.paths ?: return
        paths.removeAt(index)
        activity.watermarkedPhoto?.paths?.removeAt(index)
        if (paths.isEmpty()) {
            activity.finish()
            return
        }
        activity.getPreviewAdapter().submit(activity.watermarkedPhoto?.paths ?: paths)
        activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(minOf(index, paths.size - 1), false)
        activity.updatePageCount()
    }
}
