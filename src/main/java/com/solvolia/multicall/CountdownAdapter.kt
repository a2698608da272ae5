package com.solvolia.multicall

import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.core.core.core.model.TimeItem

/**
 * Binds each countdown row, showing the remaining seconds followed by "s后". The icon depends on
 * whether the item is selected.
 */
class CountdownAdapter :
    BaseQuickAdapter<TimeItem, BaseViewHolder>(2131427450) {

    override fun convert(holder: BaseViewHolder, item: TimeItem) {
        holder.setText(R.id.tv_time, "${item.time}s后")
        // The two branches differ only in which image resource is used, chosen by isSelected.
        if (item.isSelected) {
            holder.setImageResource(R.id.img_widget_url, 2131492927)
        } else {
            holder.setImageResource(R.id.img_widget_url, 2131492926)
        }
    }
}
