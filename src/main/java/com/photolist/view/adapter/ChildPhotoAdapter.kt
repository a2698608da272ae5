/*
 * Binds the detail screen's PhotoItems in choose mode, where the check mark is visible only while
 * isShowChoose holds. A tap on iv_photo is routed as a child click so the screen can call
 * setChoose. setShowChoose sets all items at once.
 */
package com.photolist.view.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenbetra.cnxmsj.epskks.PhotoItem

/**
 * The detail screen's images in choose mode: a tap on an image chooses it or leaves it.
 */
class ChildPhotoAdapter(private val activity: Activity) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_photo_choose) {

    init {
        addChildClickViewIds(R.id.iv_photo)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        val check = holder.getView<ImageView>(R.id.iv_choose)
        // GONE hides the mark and frees its space.
        check.visibility = if (item.isShowChoose) View.VISIBLE else View.GONE
        check.isSelected = item.isChoose
    }

    fun setChoose(position: Int) {
        val item = data[position]
        item.isChoose = !item.isChoose
        // The mark shows only for chosen images, so leaving an image also hides its mark.
        item.isShowChoose = item.isChoose
        notifyItemChanged(position)
    }

    /** Chooses (true) or leaves (false) every image. */
    fun setShowChoose(show: Boolean) {
        // With false, every mark is hidden and nothing stays chosen.
        data.forEach {
            it.isChoose = show
            it.isShowChoose = show
        }
        notifyDataSetChanged()
    }
}
