/*
 * Robolectric tests of four app.core helpers: version comparison, the shared ActivityStack, the
 * click throttle and the network check. The click test runs time through an RxJava TestScheduler,
 * and the network test drives a shadowed ConnectivityManager. tearDown clears the state these
 * tests leave behind, so the order in which they run does not matter.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {

    /**
     * ActivityStack.instance is one object shared by every test, so each test's activities are
     * finished here. Resetting the hooks puts back the computation scheduler that the click test
     * replaced.
     */
    @After
    fun tearDown() {
        ActivityStack.instance.finishAll()
        RxJavaHooks.reset()
    }

    @Test
    fun versionCheckComparesNewVersionSegments() {
        // A text comparison would rank "1.9" above "1.10", so this line shows that segments
        // compare as numbers (9 < 10). The next line shows that a version with fewer segments
        // ("1") counts as older than "1.0.1".
        assertTrue(VersionUtils.isUpdateAvailable("1.9", "1.10"))
        assertTrue(VersionUtils.isUpdateAvailable("1", "1.0.1"))
        assertFalse(VersionUtils.isUpdateAvailable("1.2.0", "1.2.0"))
        assertFalse(VersionUtils.isUpdateAvailable("2.0", "1.9.9"))
        // A null current version never reports an update.
        assertFalse(VersionUtils.isUpdateAvailable(null, "1.0"))
    }

    @Test
    fun activityStackFinishesTrackedActivities() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stack = ActivityStack.instance
        stack.addActivity(first)
        stack.addActivity(second)
        // currentActivity is the activity added last.
        assertSame(second, stack.currentActivity())

        stack.finishActivity(second)
        assertTrue(second.isFinishing)
        // Finishing the top activity makes the one added before it current again. Once finishAll
        // has run, nothing is left and currentActivity returns null.
        assertSame(first, stack.currentActivity())

        stack.finishAll()
        assertTrue(first.isFinishing)
        assertNull(stack.currentActivity())
    }

    @Test
    fun activityStackFinishAllKeepsTheExceptedClass() {
        val kept = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stack = ActivityStack.instance
        stack.addActivity(kept)
        stack.addActivity(other)

        // The class passed to finishAll is spared: the FragmentActivity stays unfinished and
        // becomes the current activity.
        stack.finishAll(FragmentActivity::class.java)
        assertTrue(other.isFinishing)
        assertFalse(kept.isFinishing)
        assertSame(kept, stack.currentActivity())
    }

    @Test
    fun clickHelperDropsSecondClickWithinTwoSeconds() {
        val clock = TestScheduler()
        // With the TestScheduler as the computation scheduler, time stands still, so the second
        // click lands inside the window and is dropped. Advancing the scheduler by 2 seconds lets
        // the third click through.
        RxJavaHooks.setOnComputationScheduler { clock }
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        ViewClickHelper.onClick(view) { clicks++ }

        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun networkAvailableOnlyWithActiveTransport() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Once the active network has a Wi-Fi transport, the check is true.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        assertTrue(isNetworkAvailable())

        // With the default network inactive and no active network info, the same check turns
        // false.
        shadowOf(manager).setDefaultNetworkActive(false)
        shadowOf(manager).setActiveNetworkInfo(null)
        assertFalse(isNetworkAvailable())
    }
}
