/*
 * Robolectric tests of three dialogs. Each test taps the dialog's views and collects the callbacks
 * in a list, in click order. KnowDialog and TitleContentDialog are shown on a plain Activity.
 * WordEditDialog is a fragment shown through a support FragmentManager, so those tests run on
 * Host.
 */
package app.ui.export.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.WordsResultBean
import com.zenledex.cnjskee.folderpicker.WordEditDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * An empty AppCompatActivity, needed only because it has a supportFragmentManager.
     */
    class Host : AppCompatActivity()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun knowDialogReportsItsButtonAndCloses() {
        val clicks = mutableListOf<String>()
        val dialog = KnowDialog(activity)
        dialog.setOnClickListener(object : KnowDialog.OnClickListener {
            override fun onClick() {
                clicks.add("know")
            }
        })
        dialog.show()
        dialog.findViewById<View>(R.id.i_know_confirm).performClick()
        assertEquals(listOf("know"), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun titleContentDialogReportsEachButton() {
        val clicks = mutableListOf<String>()
        // An empty title hides the title view, and the last argument becomes the confirm button's
        // label.
        val dialog = TitleContentDialog(activity, "", "内容", true, "好的")
        dialog.setConfirmClickListener(object : TitleContentDialog.OnCancelListener {
            override fun onClick() {
                clicks.add("confirm")
            }
        })
        dialog.setCancelClickListener(object : TitleContentDialog.OnClickListener {
            override fun onClick() {
                clicks.add("cancel")
            }
        })
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_title).visibility)
        assertEquals("好的", dialog.findViewById<TextView>(R.id.tv_confirm).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        dialog.findViewById<View>(R.id.tv_cancle).performClick()
        assertEquals(listOf("confirm", "cancel"), clicks)
    }

    @Test
    fun wordEditDialogStepsThroughItsTextsFromTheFirst() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val codes = mutableListOf<Int>()
        val dialog = WordEditDialog(host, mutableListOf(WordsResultBean("第一段"), WordsResultBean("第二段")))
        // requireView is called right after show, so the view must already exist once show
        // returns. The listener is attached afterwards, so only the later clicks report to it.
        dialog.show(host.supportFragmentManager)
        dialog.listener = object : WordEditDialog.ActionListener {
            override fun onAction(actionCode: Int) {
                codes.add(actionCode)
            }
        }
        val view = dialog.requireView()
        // On the first text the back arrow is disabled. Tapping next shows the second text and
        // disables next. Tapping back returns to "1/2". Next reports code 4 and back reports code
        // 3.
        assertFalse(view.findViewById<View>(R.id.iv_back_photo).isEnabled)
        view.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("第二段", view.findViewById<EditText>(R.id.et_content).text.toString())
        assertFalse(view.findViewById<View>(R.id.iv_next_photo).isEnabled)
        view.findViewById<View>(R.id.iv_back_photo).performClick()
        assertEquals("1/2", view.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        assertEquals(listOf(4, 3), codes)
    }

    @Test
    fun wordEditDialogWithoutTextsTakesTypingAndClosesWhenRecreated() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        // With null texts the dialog still opens and accepts typed text.
        val dialog = WordEditDialog(controller.get(), null)
        dialog.show(controller.get().supportFragmentManager)
        dialog.requireView().findViewById<EditText>(R.id.et_content).setText("文字")
        // Recreating the activity gives the restored fragment a saved state. Idling the main
        // looper runs the pending transactions, so the check sees whether any WordEditDialog is
        // left.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is WordEditDialog })
    }
}
