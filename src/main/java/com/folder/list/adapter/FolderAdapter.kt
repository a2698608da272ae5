/*
 * Lists folder Notes for saving into, showing only each name in an item_folder row.
 */
package com.folder.list.adapter

import android.content.Context
import app.data.local.db.Note
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The folders a document can be saved into.
 */
class FolderAdapter(context: Context) : BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_folder) {

    /**
     * Only the name is bound; no other Note field reaches the row.
     */
    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tv_name, item.name)
    }
}
