package com.solvolia.multicall

import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.core.core.core.model.StyleItem

class BadgeAdapter :
    BaseQuickAdapter<StyleItem, BaseViewHolder>(2131427449) {

    /**
     * Shows the item's icon. The red dot is visible only while isSelected is true.
     */
    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.setImageResource(R.id.img_url, item.icon)
        if (item.isSelected) {
            holder.setVisible(R.id.notify_point, true)
        } else {
            holder.setVisible(R.id.notify_point, false)
        }
    }
}
