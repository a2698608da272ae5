package com.djskd.cnns.epdksk

import android.app.Activity
import android.widget.ImageView
import app.data.local.db.Note
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The documents list (tab and search results): name, time, a check mark and a more button.
 */
class DocumentListAdapter(activity: Activity) :
    BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_document) {
    /**
     * Locale.CHINA keeps the layout apart from the device locale. Times show to the minute, in the
     * device time zone.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    init {
        // Taps on the check mark and the more button arrive as child clicks, not item clicks.
        addChildClickViewIds(R.id.iv_select, R.id.iv_more)
    }

    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tv_name, item.name)
        // A missing timestamp shows as time 0.
        holder.setText(R.id.tv_time, format.format(Date(item.timestamp ?: 0)))
        holder.setImageResource(R.id.iv_icon, if (item.isFolder) R.drawable.icon_folder else R.drawable.icon_file)
        holder.getView<ImageView>(R.id.iv_select).isSelected = item.isSelected
    }

    /** Checks or unchecks the row. */
    fun setSelected(position: Int) {
        // Only this row changes, so only it is redrawn.
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /** Checks (true) or unchecks (false) every row. */
    fun setSelectMode(selected: Boolean) {
        // Every row may change, so the whole list is redrawn.
        data.forEach { it.isSelected = selected }
        notifyDataSetChanged()
    }
}
