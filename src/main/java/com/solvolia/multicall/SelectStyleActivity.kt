/*
 * Lets the user pick one of four call-screen styles from a two-column grid and returns the chosen
 * number as "selectStyle" with result code 103. The incoming "style" extra marks the matching item
 * and sets selectedIndex. Taps move the selection flag and index, and saving goes through
 * AdHelper.showConfirm, whose callback sets the result. Opening the screen also stores two
 * ConfigStore flags.
 */
package com.solvolia.multicall

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import app.core.ConfigStore
import app.core.StatusBarUtil
import app.ads.base.banner.AdHelper
import app.core.core.core.model.StyleItem

class SelectStyleActivity : BaseActivity() {

    /**
     * Index i holds style i + 1. The adapter shows these same items, so selection changes mutate
     * them in place and then notify.
     */
    var styleList: ArrayList<StyleItem>? = null
    var styleAdapter: BadgeAdapter? = null
    /**
     * Set to the preselected item in initView. With none, saving without tapping returns the first
     * item's style, 1.
     */
    var selectedIndex = 0

    fun onBackClick(view: View) {
        finish()
    }

    fun onSaveClick(view: View) {
        // The result is set and the activity finished only inside the callback given to
        // showConfirm.
        AdHelper.showConfirm(this) {
            val intent = Intent()
            // For example, selectedIndex 2 returns style 3.
            intent.putExtra("selectStyle", styleList!![selectedIndex].style)
            setResult(103, intent)
            finish()
        }
    }

    /**
     * Every flag is cleared first so only one item is marked; the toggle that follows therefore
     * always sets the tapped item to true.
     */
    fun onStyleItemClick(adapter: BaseQuickAdapter<*, *>,view: View,position: Int) {
        selectedIndex = position
        for (item in styleList!!) {
            item.isSelected = false
        }
        styleList!![position].isSelected = !styleList!![position].isSelected
        // A full refresh is used because the previously selected item can be at any position.
        styleAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = 2131427371

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen opens.
        ConfigStore.put("isFirst", true)
        ConfigStore.put("isFirstMul", true)
        val top = findViewById<RelativeLayout>(R.id.rl_style_top)
        StatusBarUtil.setTopBar(this, top)
        StatusBarUtil.setStatusBarMode(this, true)


        val style = intent.getIntExtra("style", 0)

        styleList = arrayListOf<StyleItem>(
            StyleItem(1, 2131492972, style == 1),
            StyleItem(2, 2131492973, style == 2),
            StyleItem(3, 2131492974, style == 3),
            StyleItem(4, 2131492975, style == 4)
            )
        // indexOfFirst gives -1 when no item matched, for example for style 0 or 7, and
        // coerceAtLeast(0) turns it into 0.
        selectedIndex = styleList!!.indexOfFirst { it.isSelected }.coerceAtLeast(0)

        val fl = findViewById<FrameLayout>(R.id.fl_n_a)

        AdHelper.showBanner(this, fl, 0)

        findViewById<RecyclerView>(R.id.rcv_style).layoutManager =
            object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }

        styleAdapter = BadgeAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = styleAdapter
        styleAdapter?.setList(styleList)
        styleAdapter?.setOnItemClickListener(this::onStyleItemClick)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClick)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this::onSaveClick)
    }
}
