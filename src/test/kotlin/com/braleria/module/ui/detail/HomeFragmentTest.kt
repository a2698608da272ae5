/*
 * Checks that every entry of HomeFragment starts the right screen. The fragment is hosted in a
 * bare AppCompatActivity and committed with commitNow, so its view exists before any tap. tap
 * clicks a view and returns the next intent the activity recorded. The five scan entries all open
 * ComicCameraActivity and differ only by their contentType extra. The format, settings and filing
 * entries each open their own screen.
 */
package com.braleria.module.ui.detail

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.feature.photo.camera.ComicCameraActivity
import com.app.main.ui.activity.AboutActivity
import com.bx.scan.kuaiwen.R
import com.zennero.screen.web.agreement.AgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun eachEntryOpensItsScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fun tap(id: Int): Intent {
            fragment.requireView().findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        // Each pair is a view id and the contentType it must send. The default of -1 makes a
        // missing extra fail, since 0 is one of the expected values.
        for ((id, contentType) in listOf(R.id.ll_wdsm to 0, R.id.ll_dbsb to 8, R.id.ll_yzsb to 10, R.id.ll_yyzz to 11, R.id.ll_tjsy to 12)) {
            val intent = tap(id)
            assertEquals(ComicCameraActivity::class.java.name, intent.component!!.className)
            assertEquals(contentType, intent.getIntExtra("contentType", -1))
        }
        assertEquals(FormatConversionActivity::class.java.name, tap(R.id.ll_gszh).component!!.className)
        assertEquals(AboutActivity::class.java.name, tap(R.id.tv_setting).component!!.className)
        val beian = tap(R.id.tv_ba)
        assertEquals(AgreementActivity::class.java.name, beian.component!!.className)
        // The default of 0 differs from the expected 1, so the type extra must really be set by
        // the tap.
        assertEquals(1, beian.getIntExtra("type", 0))
    }
}
