/*
 * Offers five time values (5, 10, 20, 30, 40) in a non-scrolling list. A single tap returns the
 * value as "selectTime" with result code 102 and closes the screen. The incoming "time" extra only
 * decides which row starts marked. There is no separate save step.
 */
package com.solvolia.multicall

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import app.core.ConfigStore
import app.core.StatusBarUtil
import app.core.core.core.model.TimeItem

class SelectTimeActivity : BaseActivity() {

    var timeList: ArrayList<TimeItem>? = null
    var timeAdapter: CountdownAdapter? = null

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Clears all flags, marks the tapped row, refreshes the list, then returns the value and
     * finishes in the same call.
     */
    fun onTimeItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        for (item in timeList!!) {
            item.isSelected = false
        }
        timeList!![position].isSelected = !timeList!![position].isSelected
        timeAdapter?.notifyDataSetChanged()
        val intent = Intent()
        // For example, position 2 returns 20.
        intent.putExtra("selectTime", timeList!![position].time)
        setResult(102, intent)
        finish()
    }

    override fun getLayoutId(): Int = 2131427372

    override fun initView(savedInstanceState: Bundle?) {
        // Same two flags as the style screen, written as true on each open.
        ConfigStore.put("isFirst", true)
        ConfigStore.put("isFirstMul", true)
        val rl = findViewById<RelativeLayout>(R.id.rl_time_top)
        StatusBarUtil.setTopBar(this, rl)
        StatusBarUtil.setStatusBarMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClick)



        // The default 0, or any value not in the list, leaves every row unmarked.
        val time = intent.getIntExtra("time", 0)

        timeList = arrayListOf<TimeItem>(
            TimeItem(5, time == 5),
            TimeItem(10, time == 10),
            TimeItem(20, time == 20),
            TimeItem(30, time == 30),
            TimeItem(40, time == 40)
        )


        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                // Scrolling is disabled, so all five rows are expected to fit on screen.
                override fun canScrollVertically(): Boolean = false
            }

        timeAdapter = CountdownAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = timeAdapter
        timeAdapter?.setList(timeList)
        timeAdapter?.setOnItemClickListener(this::onTimeItemClick)
    }

}
