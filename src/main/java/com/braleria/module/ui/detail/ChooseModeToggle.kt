/*
 * Switches the detail screen between normal view and batch selection, using the right-hand label's
 * text to tell which state it is in. The first tap, when the label reads 批量, hides the scroll view
 * and shows the grid. It relabels the toolbar and rebuilds the activity's adapterItems from the
 * photo paths with every item unchosen. A click listener then keeps selectedIndex in step with
 * each toggled photo. A later tap, when the label reads 全选, sets the count to the item total and
 * asks the adapter to show choices.
 */
package com.braleria.module.ui.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.fenbetra.cnxmsj.epskks.PhotoItem

/**
 * 切换逻辑 — "批量" <-> 选择模式。
 */
internal class ChooseModeToggle(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        val label = activity.findViewById<TextView>(R.id.tv_right).text.toString().trim()
        // The label acts as the mode flag, so once it is set to 全选 below, later calls take the
        // select-all branch.
        if (label == "批量") {
            activity.findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
            activity.findViewById<NestedScrollView>(R.id.rly_photo).visibility = View.GONE

            activity.findViewById<TextView>(R.id.tv_left).text = "取消"
            activity.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE

            activity.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
            activity.findViewById<TextView>(R.id.tv_right).text = "全选"

            activity.findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE

            activity.findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = activity.pageAdapter
            // The count starts at zero because every rebuilt item begins unchosen.
            activity.selectedIndex = 0

            activity.adapterItems = arrayListOf()
            activity.photo!!.paths?.let {
                for (i in it.indices) {
                    val item = PhotoItem()
                    item.path = it[i]
                    item.isChoose = false
                    item.isShowChoose = false
                    activity.adapterItems.add(item)
                }
            }

            activity.pageAdapter.setNewData(activity.adapterItems)
            // The counter follows each item's isChoose as it stands after setChoose. For example,
            // choosing two photos and then clearing one leaves 1.
            activity.pageAdapter.setOnItemChildClickListener(
                OnItemChildClickListener { adapter, view, position ->
                    if (view.id == R.id.iv_photo) {
                        activity.pageAdapter.setChoose(position)
                        val item = activity.adapterItems[position]
                        if (item.isChoose) {
                            activity.selectedIndex += 1
                        } else {
                            activity.selectedIndex -= 1
                        }
                        activity.findViewById<TextView>(R.id.tv_title).text = "已选择图片${activity.selectedIndex}张"
                    }
                })

        } else {
            // Select-all uses the size of the list built on the batch tap, so 5 paths give 已选择5项.
            activity.selectedIndex = activity.adapterItems.size
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择${activity.selectedIndex}项"
            activity.pageAdapter.setShowChoose(true)
        }
    }
}
