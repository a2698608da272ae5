package com.solvolia.multicall

import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.core.base.data.model.CountdownItem

/**
 * Binds each countdown row, showing the remaining seconds followed by "s后". The icon depends on
 * whether the item is urgent.
 */
class CountdownAdapter :
    BaseQuickAdapter<CountdownItem, BaseViewHolder>(2131427450) {

    override fun convert(holder: BaseViewHolder, item: CountdownItem) {
        holder.setText(R.id.tv_time, "${item.seconds}s后")
        // The two branches differ only in which image resource is used, chosen by isUrgent.
        if (item.isUrgent) {
            holder.setImageResource(R.id.img_widget_url, 2131492927)
        } else {
            holder.setImageResource(R.id.img_widget_url, 2131492926)
        }
    }
}
