package com.photolist.view.adapter

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A record's images, one under the other.
 */
class PhotoListAdapter(private val activity: Activity) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Glide ties each load to the activity, so loads stop once the activity is destroyed.
        Glide.with(activity).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }

    /** Keeps the list given and redraws, also when it is the list already shown. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun setNewData(data: MutableList<String>?) {
        super.setNewInstance(data)
        // The full redraw also covers the case where the same list instance is passed again.
        notifyDataSetChanged()
    }
}
