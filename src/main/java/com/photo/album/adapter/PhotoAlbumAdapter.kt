/*
 * Binds album PhotoItems to a grid: Glide loads each path, and the check box shows isChoose.
 * Clicks on the check box go to the child click listener. The screen can choose one image with
 * selectSingle or several with toggleSelect.
 */
package com.photo.album.adapter

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenbetra.cnxmsj.epskks.PhotoItem

/**
 * The album grid: each image with its check box.
 */
class PhotoAlbumAdapter(private val activity: Activity) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_photo_album) {

    init {
        // This makes check box taps reach the child click listener instead of the row's click.
        addChildClickViewIds(R.id.cb_is_select)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<ImageView>(R.id.cb_is_select).isSelected = item.isChoose
    }

    /** Only this image stays chosen. */
    fun selectSingle(position: Int) {
        // E.g. with four items, selectSingle(2) leaves only index 2 chosen; every row may change,
        // so all are redrawn.
        data.forEachIndexed { index, item -> item.isChoose = index == position }
        notifyDataSetChanged()
    }

    fun toggleSelect(position: Int) {
        // Flips one row and leaves the others, so several images can be chosen.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
