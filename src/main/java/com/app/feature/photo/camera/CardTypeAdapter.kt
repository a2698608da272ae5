package com.app.feature.photo.camera

import android.widget.TextView
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenbetra.cnxmsj.epskks.CardTypeItem

/**
 * The camera's e-card types; the chosen one is marked.
 */
class CardTypeAdapter : BaseQuickAdapter<CardTypeItem, BaseViewHolder>(R.layout.item_card_type) {
    private var selected = -1

    override fun convert(holder: BaseViewHolder, item: CardTypeItem) {
        val view = holder.getView<TextView>(R.id.tv_card_type)
        view.text = item.type
        view.isSelected = holder.bindingAdapterPosition == selected
    }

    fun selectPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
    }
}
