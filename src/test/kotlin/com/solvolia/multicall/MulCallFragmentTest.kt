/*
 * Tests the scheduled incoming call feature. MulCallFragment collects a delay, a call style, a
 * caller name and a number, then starts TimerNotifyService; after the delay, that service opens
 * IncomingCallActivity. Pickers are real activities built from the intent the tab started, and
 * their result is fed back through the host as Android would do it. Other tests check
 * SelectStyleActivity's result when nothing is tapped and how IncomingCallActivity handles its
 * MediaPlayer, which is read through reflection on a private field.
 */
package com.solvolia.multicall

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bx.scan.kuaiwen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MulCallFragmentTest {

    /** Runs the picker the tab started, lets [choose] tap in it and hands its result back. */
    private fun <T : Activity> pick(host: Activity, picker: Class<T>, choose: (T) -> Unit) {
        // This takes the next recorded start, so it must run right after the tap that opened the
        // picker.
        val request = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(picker, request.intent).setup().get()
        // Idling lets the picker's list bind its rows, so tapItem can find a holder at the
        // requested position.
        ShadowLooper.idleMainLooper()
        choose(screen)
        // The picker's result code and intent are passed on unchanged, so the tab handles exactly
        // what the picker set.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun tapItem(screen: Activity, list: Int, position: Int) =
        screen.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun enter(tab: View, row: Int, text: String) {
        tab.findViewById<View>(row).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The typed text becomes the tab's caller name or number once the dialog opened by the row
        // is confirmed.
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun callRingsAfterChosenDelayWithChosenCallerAndStyle() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MulCallFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val tab = fragment.requireView()

        tab.findViewById<View>(R.id.rl_select_time).performClick()
        // Position 1 of the time list is the 10 second delay, as the tv_time check shows. The
        // timing checks below depend on it.
        pick(host, SelectTimeActivity::class.java) { tapItem(it, R.id.rcv_time_item, 1) }
        assertEquals("10s后", tab.findViewById<TextView>(R.id.tv_time).text.toString())
        tab.findViewById<View>(R.id.rl_select_style).performClick()
        pick(host, SelectStyleActivity::class.java) {
            tapItem(it, R.id.rcv_style, 2)
            it.findViewById<View>(R.id.tv_save).performClick()
        }
        // Style position 2 is labelled "来电样式3", so the label counts from one.
        assertEquals("来电样式3", tab.findViewById<TextView>(R.id.tv_style).text.toString())
        enter(tab, R.id.rl_select_people, "王老师")
        enter(tab, R.id.rl_select_number, "13912345678")

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clearing earlier starts ensures that the next started service and activity are the ones
        // the call button causes.
        app.clearNextStartedActivities()
        // Every MediaPlayer source reports a length of 1000 ms, so the ringtone can be prepared
        // and played in the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Robolectric only records startService without running the service, so the service is
        // built here and given a start command by hand.
        val service = Robolectric.buildService(TimerNotifyService::class.java).create()
        tab.findViewById<View>(R.id.tv_ml_click).performClick()
        assertEquals(TimerNotifyService::class.java.name, app.nextStartedService.component!!.className)
        service.startCommand(0, 1)
        // At 9999 ms into the 10 s delay, no call screen has opened and the service is still in
        // the foreground. One more millisecond reaches the delay, opens the call screen and stops
        // the foreground state.
        ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS)
        assertNull(app.nextStartedActivity)
        assertFalse(shadowOf(service.get()).isForegroundStopped)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(shadowOf(service.get()).isForegroundStopped)

        val call = app.nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, call.component!!.className)
        val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, call).setup().get()
        assertEquals("王老师", screen.findViewById<TextView>(R.id.tv_people).text.toString())
        assertEquals("13912345678", screen.findViewById<TextView>(R.id.tv_number).text.toString())
        val image = screen.findViewById<ImageView>(R.id.iv_style).drawable
        // The style image is checked by the drawable resource id it was created from.
        assertEquals(2131492978, shadowOf(image).createdFromResId)
        assertTrue(screen.isRingtonePlaying)
    }

    @Test
    fun styleSavedWithoutTappingIsTheOneShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectStyleActivity::class.java).putExtra("style", 3)
        val screen = Robolectric.buildActivity(SelectStyleActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(103, shadowOf(screen).resultCode)
        assertEquals(3, shadowOf(screen).resultIntent.getIntExtra("selectStyle", 0))
    }

    @Test
    fun ringtoneReleasedWhenScreenCloses() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val intent = Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity::class.java)
            .putExtra("people", "王老师").putExtra("voice", true).putExtra("style", 1)
        // mediaPlayer is private, so reflection reads it to check the player's state after the
        // screen closes.
        val field = IncomingCallActivity::class.java.getDeclaredField("mediaPlayer")
        field.isAccessible = true
        // Closed while ringing, and closed after the ringtone has played to its end.
        for (wait in listOf(0L, 1000L)) {
            val controller = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
            val player = field.get(controller.get()) as MediaPlayer
            ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS)
            assertEquals(wait == 0L, controller.get().isRingtonePlaying)
            controller.get().findViewById<View>(R.id.ll_call_refuse).performClick()
            controller.pause().stop().destroy()
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        }
    }

    @Test
    fun voiceOffPlaysNothingAndRefuseCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity::class.java)
            .putExtra("people", "王老师").putExtra("voice", false).putExtra("style", 1)
        val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
        val player = IncomingCallActivity::class.java.getDeclaredField("mediaPlayer")
        player.isAccessible = true
        // With voice set to false no player is created at all, and the refuse button alone
        // finishes the screen.
        assertNull(player.get(screen))

        screen.findViewById<View>(R.id.ll_call_refuse).performClick()
        assertTrue(screen.isFinishing)
    }
}
