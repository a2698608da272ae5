/*
 * Hosts a bottom bar of five tabs, each backed by one fragment that lives in the fl_layout
 * container and is created lazily. initData creates the first tab's fragment, adds it and marks
 * its tab selected, then wires each tab layout to a select function in the companion object. Each
 * select function returns early if its tab is already selected. Otherwise it resets all five tabs
 * to their unselected look, hides every fragment created so far, shows or first adds its own
 * fragment, styles its own tab, and commits once. All view lookups go through findCachedView,
 * which memoises findViewById results by id.
 */
package com.app.scanner.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.braleria.module.ui.detail.HomeFragment
import com.app.main.ui.activity.DocumentFoldFragment
import com.solvolia.nskks.okskd.nosjs.noskkd.NoteListFragment
import com.solvolia.multicall.MulCallFragment
import com.app.module.ui.pet.PetListFragment
import com.solvolia.nskks.okskd.spakks.SplashActivity
import com.bx.scan.kuaiwen.R
import com.gyf.immersionbar.ImmersionBar

class MainActivity : BaseActivity() {
    /**
     * One field per tab, null until that tab is first selected; tab one is created in initData.
     * Once set, a fragment is kept and afterwards only hidden or shown, so its state survives tab
     * switches.
     */
    private var tabOneFragment: HomeFragment? = null
    private var tabTwoFragment: DocumentFoldFragment? = null
    private var tabThreeFragment: MulCallFragment? = null
    private var tabFourFragment: NoteListFragment? = null
    private var tabFiveFragment: PetListFragment? = null

    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 means the
     * first press always shows it.
     */
    private var lastBackPressTime: Long = 0
    private var lastPosition = 0

    private val handler = Handler()

    override fun getLayoutId(): Int {
        return 2131427359
    }

    override fun initView() {
    }

    /**
     * Exiting needs two presses within 2000 ms. A press more than 2000 ms after the recorded time
     * shows the toast and records its own time; a closer press finishes. Example: a press at
     * t=10000 shows the toast, and a press at t=11500 (1500 ms later) finishes; a press at t=12500
     * would instead show the toast again.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A restored instance restarts the app from the splash screen
        if (savedInstanceState != null) {
            val intent = Intent(this, SplashActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity in the current task, this
            // one included, before the splash screen starts. The rest of initData still runs after
            // startActivity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }


        // The null check keeps an existing tab-one fragment; on a freshly created activity the
        // field is null here, so a new HomeFragment is made.
        if (tabOneFragment == null) {
            tabOneFragment = HomeFragment()

        }

        // Must come after the creation above, because it dereferences tabOneFragment with !!.
        initStatusBarAndFirstTab()


        (findCachedView(R.id.ll_one) as LinearLayout).setOnClickListener { selectTabOne(this,it) }
        (findCachedView(R.id.ll_two) as LinearLayout).setOnClickListener { selectTabTwo(this,it) }
        (findCachedView(R.id.ll_three) as LinearLayout).setOnClickListener { selectTabThree(this,it) }
        (findCachedView(R.id.ll_four) as LinearLayout).setOnClickListener { selectTabFour(this,it) }
        (findCachedView(R.id.ll_five) as LinearLayout).setOnClickListener {selectTabFive(this,it)}


    }



    /**
     * Only queues hide operations on the caller's transaction; nothing changes on screen until
     * that caller commits. Tabs whose fragment is still null are skipped.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        tabOneFragment?.let { transaction.hide(it) }
        tabTwoFragment?.let { transaction.hide(it) }
        tabThreeFragment?.let { transaction.hide(it) }
        tabFourFragment?.let { transaction.hide(it) }
        tabFiveFragment?.let { transaction.hide(it) }
    }

    /**
     * Puts all five tabs into their unselected look: selection flag cleared, the shared unselected
     * text colour, and each tab's own unselected icon. The select functions call it before styling
     * the chosen tab.
     */
    private fun resetTabStates() {
        (findCachedView(R.id.ll_one) as LinearLayout).isSelected = false
        (findCachedView(R.id.ll_two) as LinearLayout).isSelected = false
        (findCachedView(R.id.ll_three) as LinearLayout).isSelected = false
        (findCachedView(R.id.ll_four) as LinearLayout).isSelected = false
        (findCachedView(R.id.ll_five) as LinearLayout).isSelected = false

        // Unselected text colour
        (findCachedView(R.id.tv_one) as TextView).setTextColor(resources.getColor(2131034187))
        (findCachedView(R.id.tv_two) as TextView).setTextColor(resources.getColor(2131034187))
        (findCachedView(R.id.tv_three) as TextView).setTextColor(resources.getColor(2131034187))
        (findCachedView(R.id.tv_four) as TextView).setTextColor(resources.getColor(2131034187))
        (findCachedView(R.id.tv_five) as TextView).setTextColor(resources.getColor(2131034187))

        // Unselected icons
        (findCachedView(R.id.iv_one) as ImageView).setImageResource(2131493028)
        (findCachedView(R.id.iv_two) as ImageView).setImageResource(2131493020)
        (findCachedView(R.id.iv_three) as ImageView).setImageResource(2131493030)
        (findCachedView(R.id.iv_four) as ImageView).setImageResource(2131493018)
        (findCachedView(R.id.iv_five) as ImageView).setImageResource(2131493032)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under "last_position" and read back in onRestoreInstanceState.
        outState.putInt("last_position", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is absent.
        lastPosition = savedInstanceState.getInt("last_position")
    }


    /**
     * Sets dark status-bar icons through ImmersionBar, adds tab one's fragment to fl_layout, and
     * gives tab one the same selected colour, icon and flag that selectTabOne applies. That
     * selected flag is what makes a later tap on tab one return early.
     */
    private fun initStatusBarAndFirstTab() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.fl_layout, tabOneFragment!!).commit()
        (findCachedView(R.id.tv_one) as TextView).setTextColor(resources.getColor(2131034145))
        (findCachedView(R.id.iv_one) as ImageView).setImageResource(2131493027)
        (findCachedView(R.id.ll_one) as LinearLayout).isSelected = true
    }



    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Maps view ids to views found in the activity's layout; nothing in this class removes
     * entries, so a cached view is kept for the activity's lifetime.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Returns the cached view for id, or else looks it up with findViewById. A null result is
     * returned but not stored, so a later call repeats the lookup.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = findViewById<View>(id)
            // Only views that were found are cached
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    /**
     * The select functions live in the companion object and take the activity as a parameter.
     * Because they are inside the class, they can reach its private fields and methods.
     */
    companion object {
        /**
         * Returns at once if tab three is already selected, so a repeated tap neither re-adds nor
         * re-styles anything. Otherwise one transaction hides every existing fragment and then
         * shows this tab's fragment. Because the hide comes before the show in the same
         * transaction, only this fragment ends up visible.
         */
        private fun selectTabThree(activity: MainActivity, view: View) {
            if ((activity.findCachedView(R.id.ll_three) as LinearLayout).isSelected) {
                return
            }

            // 获取Fragment Manager
            val transaction = activity.supportFragmentManager.beginTransaction()

            // 重置选中状态
            activity.resetTabStates()

            // 隐藏其他Fragment
            activity.hideAllFragments(transaction)

            // 显示选中的Fragment
            activity.tabThreeFragment?.let {
                transaction.show(it)
            } ?: run {
                // On the first selection the new fragment is stored in the field before being
                // added, so later selections take the show branch instead of adding a second copy.
                activity.tabThreeFragment = MulCallFragment()
                transaction.add(R.id.fl_layout, activity.tabThreeFragment!!)
            }

            // 更新Tab状态
            (activity.findCachedView(R.id.tv_three) as TextView).setTextColor(activity.resources.getColor(2131034145))
            (activity.findCachedView(R.id.iv_three) as ImageView).setImageResource(2131493029)
            (activity.findCachedView(R.id.ll_three) as LinearLayout).isSelected = true

            // The view styling above takes effect immediately, while the hide, show and add
            // operations apply only once the framework runs this commit asynchronously.
            transaction.commit()
        }

        /**
         * Same steps as selectTabThree, for tab four with NoteListFragment.
         */
        private fun selectTabFour(activity: MainActivity, view: View) {
            if ((activity.findCachedView(R.id.ll_four) as LinearLayout).isSelected) {
                return
            }

            // 获取Fragment Manager
            val transaction = activity.supportFragmentManager.beginTransaction()

            // 重置选中状态
            activity.resetTabStates()

            // 隐藏其他Fragment
            activity.hideAllFragments(transaction)

            // 显示选中的Fragment
            activity.tabFourFragment?.let {
                transaction.show(it)
            } ?: run {
                activity.tabFourFragment = NoteListFragment()
                transaction.add(R.id.fl_layout, activity.tabFourFragment!!)
            }

            // 更新Tab状态
            (activity.findCachedView(R.id.tv_four) as TextView).setTextColor(activity.resources.getColor(2131034145))
            (activity.findCachedView(R.id.iv_four) as ImageView).setImageResource(2131493017)
            (activity.findCachedView(R.id.ll_four) as LinearLayout).isSelected = true
            transaction.commit()
        }

        /**
         * Same steps as selectTabThree, for tab five with PetListFragment.
         */
        private  fun selectTabFive(activity: MainActivity, view: View){
            if ((activity.findCachedView(R.id.ll_five) as LinearLayout).isSelected) {
                return
            }

            // 获取Fragment Manager
            val transaction = activity.supportFragmentManager.beginTransaction()

            // 重置选中状态
            activity.resetTabStates()

            // 隐藏其他Fragment
            activity.hideAllFragments(transaction)

            // 显示选中的Fragment
            activity.tabFiveFragment?.let {
                transaction.show(it)
            } ?: run {
                activity.tabFiveFragment = PetListFragment()
                transaction.add(R.id.fl_layout, activity.tabFiveFragment!!)
            }

            // 更新Tab状态
            (activity.findCachedView(R.id.tv_five) as TextView).setTextColor(activity.resources.getColor(2131034145))
            (activity.findCachedView(R.id.iv_five) as ImageView).setImageResource(2131493031)
            (activity.findCachedView(R.id.ll_five) as LinearLayout).isSelected = true
            transaction.commit()
        }

        /**
         * Same steps as selectTabThree, for tab one. The create branch runs only if tabOneFragment
         * is null; initData normally sets it, so the existing HomeFragment is shown.
         */
        private fun selectTabOne(activity: MainActivity, view: View) {
            if ((activity.findCachedView(R.id.ll_one) as LinearLayout).isSelected) {
                return
            }

            // 获取Fragment Manager
            val transaction = activity.supportFragmentManager.beginTransaction()

            // 重置选中状态
            activity.resetTabStates()

            // 隐藏其他Fragment
            activity.hideAllFragments(transaction)

            // 显示选中的Fragment
            activity.tabOneFragment?.let {
                transaction.show(it)
            } ?: run {
                activity.tabOneFragment = HomeFragment()
                transaction.add(R.id.fl_layout, activity.tabOneFragment!!)
            }

            // 更新Tab状态
            (activity.findCachedView(R.id.tv_one) as TextView).setTextColor(activity.resources.getColor(2131034145))
            (activity.findCachedView(R.id.iv_one) as ImageView).setImageResource(2131493027)
            (activity.findCachedView(R.id.ll_one) as LinearLayout).isSelected = true

            transaction.commit()
        }

        /**
         * Same steps as selectTabThree, for tab two with DocumentFoldFragment.
         */
        private fun selectTabTwo(activity: MainActivity, view: View) {
            if ((activity.findCachedView(R.id.ll_two) as LinearLayout).isSelected) {
                return
            }

            // 获取Fragment Manager
            val transaction = activity.supportFragmentManager.beginTransaction()

            // 重置选中状态
            activity.resetTabStates()

            // 隐藏其他Fragment
            activity.hideAllFragments(transaction)

            // 显示选中的Fragment
            activity.tabTwoFragment?.let {
                transaction.show(it)
            } ?: run {
                activity.tabTwoFragment = DocumentFoldFragment()
                transaction.add(R.id.fl_layout, activity.tabTwoFragment!!)
            }

            // 更新Tab状态

            (activity.findCachedView(R.id.tv_two) as TextView).setTextColor(activity.resources.getColor(2131034145))
            (activity.findCachedView(R.id.iv_two) as ImageView).setImageResource(2131493019)
            (activity.findCachedView(R.id.ll_two) as LinearLayout).isSelected = true

            transaction.commit()
        }
    }
}
