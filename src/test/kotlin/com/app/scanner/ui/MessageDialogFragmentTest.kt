/*
 * Tests MessageDialogFragment, which shows the string named by messageResId in tvMessage and falls
 * back to app_name when it is null. The message must also survive activity recreation, when the
 * fragment manager restores the dialog by its tag.
 */
package com.app.scanner.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bx.scan.kuaiwen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MessageDialogFragmentTest {

    /**
     * Each call builds its own activity, so dialogs do not stack. Idling commits the show
     * transaction so the dialog's view exists.
     */
    private fun show(messageResId: Int?): String {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = MessageDialogFragment()
        dialog.messageResId = messageResId
        dialog.show(activity.supportFragmentManager, "message")
        ShadowLooper.idleMainLooper()
        return dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun showsGivenMessageOrDefault() {
        // The activity is only built, not set up, because it is used just to read strings.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        assertEquals(activity.getString(R.string.app_name), show(null))
        assertEquals(activity.getString(android.R.string.ok), show(android.R.string.ok))
    }

    @Test
    fun recreatedDialogKeepsItsMessage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        MessageDialogFragment().apply { messageResId = android.R.string.ok }.show(controller.get().supportFragmentManager, "message")
        ShadowLooper.idleMainLooper()
        // Recreation rebuilds the dialog, so its message must come back from saved state rather
        // than from the field set before showing.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("message") as MessageDialogFragment
        assertEquals(controller.get().getString(android.R.string.ok), dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
    }
}
