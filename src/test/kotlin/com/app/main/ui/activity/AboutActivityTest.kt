/*
 * Drives the about screen under Robolectric against a local StubServer, which is started before
 * every test. The tests cover the update check, which shows a dialog or a toast depending on the
 * installed version name. They also cover the agreement rows, whose intent carries a key that the
 * agreement screen turns into a served page, and a page left before its list arrives. The revoke
 * and delete-account flows are checked for their delayed exit. Each test builds a fresh screen
 * with open(), and timed steps are advanced by hand through ShadowLooper.
 */
package com.app.main.ui.activity

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.core.ConfigStore
import app.net.client.StubServer
import app.ui.dialog.popup.UpdateDialog
import app.user.data.manager.UserManager
import com.bx.scan.kuaiwen.R
import com.zennero.screen.web.agreement.AgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Before
    fun setUp() = StubServer.start()

    /**
     * setup() moves the activity through create, start and resume. Each call returns a new
     * instance, so a later call reads package info that was changed after an earlier one.
     */
    private fun open() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    /**
     * findViewById returns a platform type, so an id missing from the screen's layout ends in a
     * NullPointerException at performClick.
     */
    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    @Test
    fun updateCheckOffersOnlyANewerVersion() {
        // With the installed version unchanged, the check must end in an UpdateDialog naming
        // version 1.0.1.
        tap(open(), R.id.rl_update1)
        assertTrue(StubServer.waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog })
        assertEquals("发现新版本 V 1.0.1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_version).text)

        val app = RuntimeEnvironment.getApplication()
        // The shadow's package info is mutable, so the next activity built reads version 1.0.1.
        // The screen already open is left as it is, so a new one is opened after this.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.1"
        val screen = open()
        // The header now equals the offered version, so the check must answer with a toast instead
        // of a dialog.
        assertEquals("V 1.0.1", screen.findViewById<TextView>(R.id.tv_version).text)
        tap(screen, R.id.rl_update1)
        assertTrue(StubServer.waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" })
    }

    @Test
    fun agreementEntriesLoadTheServedPages() {
        val screen = open()
        // Each row id is paired with the key it must pass as the url extra. For example, rl_ys
        // gives privacy_agreement, which must load
        // StubServer.url("protocol/privacy_agreement.html").
        mapOf(R.id.rl_invite1 to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement").forEach { (row, key) ->
            tap(screen, row)
            // nextStartedActivity takes the recorded intent off the shadow's queue, so each loop
            // pass sees only the intent from its own tap.
            val intent = shadowOf(screen).nextStartedActivity
            assertEquals(key, intent.getStringExtra("url"))
            val page = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
            val web = shadowOf(page.findViewById<WebView>(R.id.webView))
            // The page loads asynchronously, so the test waits for the WebView to record a URL
            // before comparing it.
            assertTrue(StubServer.waitUntil { web.lastLoadedUrl != null })
            assertEquals(StubServer.url("protocol/$key.html"), web.lastLoadedUrl)
        }
        // an unknown key falls back to the error page
        AgreementActivity.start(screen, "nope", "x")
        // start() records its intent on the screen's shadow in the same way a tapped row does.
        val page = Robolectric.buildActivity(AgreementActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertTrue(StubServer.waitUntil { web.lastLoadedUrl == "https://error/" })
    }

    @Test
    fun agreementLeftBeforeTheListArrivesLoadsNothing() {
        val screen = open()
        tap(screen, R.id.rl_ys)
        // The socket is closed when use ends. That ends the pending list request only after the
        // page has been destroyed.
        val web = ServerSocket(0).use { silent ->
            // a server that has not answered yet: the list request waits until it closes
            System.setProperty("app.baseUrl", "http://127.0.0.1:${silent.localPort}/")
            val page = Robolectric.buildActivity(AgreementActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
            // Runs the queued main-thread work, so the list request is issued while the page is
            // still alive.
            ShadowLooper.idleMainLooper()
            page.pause().stop().destroy()
            shadowOf(page.get().findViewById<WebView>(R.id.webView))
        }
        // Once the socket has closed, the page must still have loaded nothing before the wait with
        // argument 30 runs out.
        assertFalse(StubServer.waitUntil(30) { web.lastLoadedUrl != null })
    }

    @Test
    fun revokeClearsLoginAndExitsAfter3s() {
        // Login state that the revoke flow must clear.
        ConfigStore.put("login_token", "t1")
        ConfigStore.put("is_login", true)
        // A second screen is open so the test can check that the exit finishes it too.
        val other = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val screen = open()
        // Sets the UserManager check flag, which the revoke must reset.
        tap(screen, R.id.iv_check)
        assertTrue(UserManager.instance.isChecked)
        tap(screen, R.id.rl_delete_user)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // At 2999 ms the screen is still alive. One more millisecond reaches 3000, and both
        // screens must then be finishing.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS)
        assertFalse(screen.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(screen.isFinishing && other.isFinishing)
        // The revoke leaves the token as an empty string rather than removing it.
        assertEquals("", ConfigStore.getString("login_token"))
        assertFalse(ConfigStore.getBoolean("is_login"))
        assertFalse(UserManager.instance.isChecked)
    }

    @Test
    fun deleteAccountAsksTwice() {
        val screen = open()
        tap(screen, R.id.rl_delete)
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        // Proves that the first confirmation opened a separate second dialog, rather than leaving
        // the first one as the latest.
        assertNotSame(first, second)
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Advancing the looper by 3 s reaches the delayed exit.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(screen.isFinishing)
    }
}
