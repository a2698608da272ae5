/*
 * Tests the pets tab in a bare FragmentActivity against StubServer. The first open must fetch an
 * appkey and store it in ConfigStore. The tab shows gender 1 (23 pets, 20 on the first two pages),
 * the rb_gg and rb_mm buttons switch the gender, and load-more appends the remainder. Tapping a
 * row starts PetDetailActivity, which fills its views from its own query by petName. A rejected
 * key must leave the list untouched, while an unreachable server must show a network toast.
 */
package com.app.module.ui.pet

import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.ConfigStore
import app.net.client.StubServer
import app.net.client.StubServer.waitUntil
import com.bx.scan.kuaiwen.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PetListFragmentTest {
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: PetListFragment

    @Before
    fun setUp() {
        StubServer.start()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * The adapter is looked up on each call, because the tests check that the list object is
     * replaced.
     */
    private fun adapter() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).adapter as PetListAdapter

    private fun names() = (fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).adapter as PetListAdapter).data.map { it.name }

    private fun refreshLayout() = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** Opens the pets tab; its first two pages of gender 1 (23 pets) show. */
    private fun openTab() {
        fragment = PetListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Waiting for 20 names means the first two pages are in before any test step runs. The 3
        // remaining pets are left for load-more.
        assertTrue(waitUntil { names().size == 20 })
    }

    @Test
    fun firstOpenFetchesAppkeyAndShowsGender1() {
        // No appkey is stored before the tab is first opened.
        assertEquals("", ConfigStore.getString("appkey"))
        openTab()
        assertEquals("local-pet-appkey", ConfigStore.getString("appkey"))
        assertEquals(listOf("泰迪犬", "比熊犬"), names().take(2))
        val first = fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).findViewHolderForAdapterPosition(0)!!
        // The bound row view must show the same name as the data, in the view with this id.
        assertEquals("泰迪犬", first.itemView.findViewById<TextView>(R.id.ks_movie_episode_text).text)
    }

    @Test
    fun switchingGenderReplacesTheList() {
        openTab()
        fragment.requireView().findViewById<RadioButton>(R.id.rb_gg).performClick()
        assertTrue(waitUntil { names().size == 12 })
        assertEquals("金毛寻回犬", names()[0])
        assertFalse(names().contains("泰迪犬"))
        // 12 pets fit in two pages: nothing more to load
        assertTrue(waitUntil { refreshLayout().state == RefreshState.None })
        assertFalse(refreshLayout().autoLoadMore())
    }

    @Test
    fun switchingBackWhileALoadRunsShowsOnlyTheChosenGender() {
        openTab()
        val gender1 = names()
        // Keeps the current list object, so a later !== check proves a new list was set.
        val shown = adapter().data
        fragment.requireView().findViewById<RadioButton>(R.id.rb_gg).performClick()
        // Idling and then sleeping 300 ms lets the gender 0 request get under way before switching
        // back.
        ShadowLooper.idleMainLooper()
        Thread.sleep(300)
        fragment.requireView().findViewById<RadioButton>(R.id.rb_mm).performClick()
        // the reloaded first two pages of gender 1, and nothing of gender 0 after them
        assertTrue(waitUntil { adapter().data !== shown && names() == gender1 })
        // The wait with argument 10 must pass without any gender 0 rows being appended late.
        assertFalse(waitUntil(10) { names() != gender1 })
    }

    @Test
    fun loadMoreAppendsTheRestAndStops() {
        openTab()
        // true means a load was started, because more pets remain.
        assertTrue(refreshLayout().autoLoadMore())
        assertTrue(waitUntil { names().size == 23 && refreshLayout().state == RefreshState.None })
        assertEquals("狸花猫", names().last())
        // 23 distinct names show that no page was appended twice.
        assertEquals(23, names().toSet().size)
        assertFalse(refreshLayout().autoLoadMore())
    }

    @Test
    fun tapOpensDetailFilledFromQuery() {
        openTab()
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list)
        // Position 1 holds the second pet, "比熊犬".
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("比熊犬", intent.getStringExtra("petName"))

        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        val price = detail.findViewById<TextView>(R.id.tv_price)
        // The detail screen fills its views only after its own query returns, so it waits for the
        // price.
        assertTrue(waitUntil { price.text.isNotEmpty() })
        assertEquals("宠物名称：比熊犬", detail.findViewById<TextView>(R.id.tv_pet_name).text)
        assertEquals("原产地：法国    寿命：12-15年", detail.findViewById<TextView>(R.id.tv_nation_life).text)
        assertEquals("价格：1000-4000元", price.text)
        assertEquals(1f, detail.findViewById<RatingBar>(R.id.rating_sticky).rating)
        assertEquals(2f, detail.findViewById<RatingBar>(R.id.rating_active).rating)
        assertEquals("比熊犬的近亲品种较多。", detail.findViewById<TextView>(R.id.tv_relative).text)
        assertEquals("挑选比熊犬时看精神、毛色和眼睛是否明亮。", detail.findViewById<TextView>(R.id.tv_pick).text)
    }

    @Test
    fun serverErrorLeavesTheList() {
        openTab()
        val before = names()
        // With a key the server rejects, the switch must leave the shown list unchanged.
        ConfigStore.put("appkey", "wrong-key")
        fragment.requireView().findViewById<RadioButton>(R.id.rb_gg).performClick()
        assertFalse(waitUntil(30) { names() != before })
    }

    @Test
    fun unreachableServerIsReported() {
        openTab()
        val before = names()
        // Points later requests at port 1 of this machine, where the connection is expected to
        // fail.
        System.setProperty("app.baseUrl", "http://127.0.0.1:1/")
        fragment.requireView().findViewById<RadioButton>(R.id.rb_gg).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "当前网络错误，请检查网络" })
        assertEquals(before, names())
    }
}
