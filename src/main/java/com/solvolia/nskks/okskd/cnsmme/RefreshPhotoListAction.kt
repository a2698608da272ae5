package com.solvolia.nskks.okskd.cnsmme

import com.app.feature.photo.camera.PhotoPreviewActivity
import java.util.ArrayList

/**
 * 刷新图片列表
 */
class RefreshPhotoListAction(private val activity: PhotoPreviewActivity) : Function0<Unit> {
    /**
     * Gives editedPhoto a new list, copied from watermarkedPhoto when it exists and otherwise from the
     * current edited photo, then refreshes the adapter and page count.
     */
    override fun invoke() {
        if (activity.watermarkedPhoto != null) {
            // The copy keeps later changes to editedPhoto's list from affecting the list it was
            // copied from.
            val paths = ArrayList<String>()
            paths.addAll(activity.watermarkedPhoto!!.paths!!)
            activity.editedPhoto!!.paths = paths
        } else {
            val paths = ArrayList<String>()
            paths.addAll(activity.getEditedPhotoOrDefault()!!.paths!!)
            activity.editedPhoto!!.paths = paths
        }
        activity.pagerAdapter.submit(activity.editedPhoto!!.paths)
        activity.updatePageCount()
    }
}
