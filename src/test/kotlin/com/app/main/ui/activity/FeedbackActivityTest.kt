/*
 * Tests the feedback screen, opened from the about screen's rl_yjfk row against StubServer.
 * Invalid input is refused with toasts and sends nothing. Valid input is posted, and StubServer's
 * debug/feedback endpoint returns all received submissions as a JSON array, which the test reads
 * back. A second test checks that the contact dialog copies a number to the clipboard.
 */
package com.app.main.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import app.net.client.StubServer
import com.bx.scan.kuaiwen.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Test
    fun feedbackIsSentOnlyWhenValid() {
        StubServer.start()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.rl_yjfk).performClick()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val phone = screen.findViewById<EditText>(R.id.et_phone)
        val idea = screen.findViewById<EditText>(R.id.et_idea)
        val commit = screen.findViewById<View>(R.id.tv_commit)
        // A snapshot of the recorded submissions, so the test can show that the refused attempts
        // added nothing.
        val before = StubServer.get("debug/feedback")

        idea.setText("识别很准")
        // A number starting with 2 is refused as a phone number, while 13912345678 passes.
        phone.setText("23912345678")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces counts as empty.
        idea.setText("  ")
        phone.setText("13912345678")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(before, StubServer.get("debug/feedback"))

        // Choosing rb_gz must send feedbackType 3.
        screen.findViewById<View>(R.id.rb_gz).performClick()
        idea.setText("识别很准")
        commit.performClick()
        assertTrue(StubServer.waitUntil { screen.isFinishing })
        assertEquals("反馈成功，感谢您的支持", ShadowToast.getTextOfLatestToast())
        // The last element of the array is the submission this test just made.
        val sent = JsonParser.parseString(StubServer.get("debug/feedback")).asJsonArray.last().asJsonObject
        assertEquals(3, sent["feedbackType"].asInt)
        assertEquals("识别很准", sent["content"].asString)
        assertEquals("13912345678", sent["contactInformation"].asString)
    }

    @Test
    fun contactDialogCopiesTheQqNumber() {
        // Built without an intent or a server, because the contact dialog needs neither.
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_copy).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first clipboard item must hold the copied number.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
