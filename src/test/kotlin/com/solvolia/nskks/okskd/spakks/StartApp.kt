/*
 * Starts the app from its splash screen against a stub network server and screenshots each stage.
 * The screen is fixed at 360×640 dp xhdpi, with native graphics so that drawing produces real
 * pixels. The test agrees in the consent dialog and advances the clock past the splash. It then
 * builds MainActivity from the intent the splash started and captures it.
 */
package com.solvolia.nskks.okskd.spakks

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.net.client.StubServer
import com.app.scanner.ui.MainActivity
import com.bx.scan.kuaiwen.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: starts the app from its launcher, agrees on the first-launch
 * dialog, passes the splash and saves a screenshot of each screen shown under app/target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private fun shot(view: View, name: String) {
        // The view must already be laid out, because its width and height set the bitmap size; a
        // zero size makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative, so it resolves against the test's working directory, and mkdirs
        // creates the folders on first use.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }

    private fun shot(activity: Activity, name: String) = shot(activity.window.decorView, name)

    @Test
    fun start() {
        StubServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        shot(consent.window!!.decorView, "1-consent")
        consent.findViewById<View>(R.id.tv_agree).performClick()
        // One second of main looper time after agreeing lets the splash draw. Three more seconds
        // run its delay, after which the test expects it to have started the main screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shot(splash, "2-splash")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shot(main, "3-main-home")
    }
}
