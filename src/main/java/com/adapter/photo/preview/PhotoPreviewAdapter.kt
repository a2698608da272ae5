package com.adapter.photo.preview

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The preview's pages, one image per page of the ViewPager2.
 */
class PhotoPreviewAdapter(private val activity: Activity) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Pages are rewritten in place (crop, rotate, watermark): never show a cached copy.
        Glide.with(activity).load(item).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .into(holder.getView<ImageView>(R.id.iv_photo))
    }

    /** Holds the very list given, so a page changed in it shows on the next notify. */
    fun submit(paths: MutableList<String>?) {
        setNewInstance(paths)
        notifyDataSetChanged()
    }
}
