package com.solvolia.multicall

import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.core.base.data.model.BadgeItem

class BadgeAdapter :
    BaseQuickAdapter<BadgeItem, BaseViewHolder>(2131427449) {

    /**
     * Shows the item's icon. The red dot is visible only while isShown is true.
     */
    override fun convert(holder: BaseViewHolder, item: BadgeItem) {
        holder.setImageResource(R.id.img_url, item.icon)
        if (item.isShown) {
            holder.setVisible(R.id.notify_point, true)
        } else {
            holder.setVisible(R.id.notify_point, false)
        }
    }
}
