/*
 * Binds each Note to a row of item_db_main in a BaseQuickAdapter list. The row, delete button and
 * update button are registered as child-click views, and whoever sets the adapter's child-click
 * listener decides what a click on them does.
 */
package com.solvolia.nskks.okskd.nosjs.noskkd

import android.app.Activity
import app.main.module.tool.note.db.Note
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout

class NoteListAdapter(activity: Activity) :
        BaseQuickAdapter<Note, BaseViewHolder>(
                R.layout.item_db_main
        ) {
    init {
        addChildClickViewIds(
                R.id.fl_all,
                R.id.delete_btn,
                R.id.update_btn
        )
    }

    /**
     * The update button's label is chosen from isTop on every bind. The swipe layout is closed
     * each time, so a reused row does not keep another item's opened swipe state.
     */
    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_date, item.time)
        if (item.isTop) {
            holder.setText(R.id.update_btn, "取消置顶")
        } else {
            holder.setText(R.id.update_btn, "置顶")
        }

        val view = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        view.close(true)
    }
}
