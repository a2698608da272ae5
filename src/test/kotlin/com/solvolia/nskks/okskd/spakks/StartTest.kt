/*
 * Drives the launch flow under Robolectric: the splash screen's privacy dialog, its timed hand-off
 * to MainActivity, and the main screen's tabs, back handling and restore. Each test builds its
 * activities with Robolectric.buildActivity and moves time only through
 * ShadowLooper.idleMainLooper, so the four-second delay can be checked to the millisecond. Consent
 * is read and set through PrivacyPrefs, and StubServer is started before every test.
 */
package com.solvolia.nskks.okskd.spakks

import android.os.Bundle
import android.view.View
import app.net.client.StubServer
import app.prefs.base.store.PrivacyPrefs
import com.app.main.ui.activity.DocumentFoldFragment
import com.app.scanner.ui.MainActivity
import com.braleria.module.ui.detail.HomeFragment
import com.bx.scan.kuaiwen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = StubServer.start()

    @Test
    fun firstLaunchAgreeOpensMainAfterFourSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PrivacyPrefs.isAgreed())

        // The wait is split into 3900 ms and 100 ms so the test proves the start happens at 4000
        // ms: after 3.9 s no activity may have been started yet.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("splash", main.getStringExtra("tag"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeClosesAndLaterLaunchAsksNoMore() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(first.isFinishing)
        assertFalse(PrivacyPrefs.isAgreed())

        // Consent is stored directly so the second launch starts as if the user had agreed
        // earlier.
        PrivacyPrefs.setAgreed(true)
        val dialogBefore = ShadowDialog.getLatestDialog()
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The latest dialog is still the same object after the second launch, which shows that
        // with consent stored the splash opens no new dialog.
        assertSame(dialogBefore, ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashTurnedDuringTheWaitOpensMainOnce() {
        PrivacyPrefs.setAgreed(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The splash is rebuilt 1 s into the 4 s wait; a timer surviving from the old instance
        // would show up as a second MainActivity below.
        splash.recreate()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // nextStartedActivity removes one intent per call and gives null when none are left, which
        // ends the sequence; the list therefore holds every activity started during the test.
        val started = generateSequence { shadowOf(splash.get()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
    }

    @Test
    fun tabsAreMadeOnceThenShownOrHidden() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = main.supportFragmentManager
        val home = fragments.fragments.single { it is HomeFragment }

        main.findViewById<View>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        val docs = fragments.fragments.single { it is DocumentFoldFragment }
        assertTrue(home.isHidden && !docs.isHidden)
        assertTrue(main.findViewById<View>(R.id.ll_two).isSelected)

        for (tab in listOf(R.id.ll_three, R.id.ll_four, R.id.ll_five, R.id.ll_one)) {
            main.findViewById<View>(tab).performClick()
            ShadowLooper.idleMainLooper()
        }
        // Visiting all five tabs must leave exactly five fragments in fl_layout, so going back to
        // a tab reuses its fragment and only hides or shows it.
        assertEquals(5, fragments.fragments.count { it.id == R.id.fl_layout })
        assertTrue(!home.isHidden && docs.isHidden)

        // The first back press must not finish the activity; only the second one does.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun restoredMainRestartsFromSplash() {
        // Passing a Bundle makes this a restore from saved state, and in that case the main screen
        // must hand off to the splash.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
