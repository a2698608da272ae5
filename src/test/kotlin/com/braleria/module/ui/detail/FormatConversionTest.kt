/*
 * Exercises the format conversion screen under Robolectric with native graphics, so bitmaps are
 * really encoded and decoded. The first test writes a small red PNG to the cache and taps the pick
 * entry. It answers the ACTION_PICK request with that file's Uri, chooses JPEG in the dialog that
 * follows and checks the file whose path the screen then shows. The second test drives
 * FormatPickerDialog on its own. The source format's option is hidden, confirming with nothing
 * chosen only shows a toast, and a real choice reaches the listener once and dismisses the dialog.
 */
package com.braleria.module.ui.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ui.export.FormatPickerDialog
import com.bx.scan.kuaiwen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormatConversionTest {

    @Test
    fun pickedPngIsSavedAsJpeg() {
        val activity = Robolectric.buildActivity(FormatConversionActivity::class.java).setup().get()
        // The 4×3 image is written as PNG so the conversion starts from a format that differs from
        // the chosen JPEG target.
        val png = File(activity.cacheDir, "page.png")
        png.outputStream().use {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        activity.findViewById<View>(R.id.tv_pick).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // receiveResult feeds the pick result back through the activity's result callback, which
        // is what opens the format dialog read on the next line.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))

        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rb_jpg).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Idling the main looper runs any work the confirm click posted, so the saved path is on
        // screen before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val saved = File(activity.findViewById<TextView>(R.id.tv_path).text.toString())
        assertTrue(saved.name.endsWith(".jpg"))
        val bytes = saved.readBytes()
        // A JPEG file starts with the bytes FF D8, so these two checks prove the content was
        // re-encoded and not just renamed.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
    }

    @Test
    fun pickerHidesSourceFormatAndNeedsAChoice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chosen = mutableListOf<String?>()
        // Passing "png" as the source format is what should hide the rb_png option once the dialog
        // is shown.
        val dialog = FormatPickerDialog(activity, "png")
        dialog.setOnFormatSelectedListener(object : FormatPickerDialog.OnFormatSelectedListener {
            override fun onFormatSelected(format: String?) {
                chosen.add(format)
            }
        })
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_png).visibility)

        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming without a choice must keep the dialog open and leave the listener uncalled.
        // The later check that chosen holds only "webp" covers the second half.
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.rb_webp).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf<String?>("webp"), chosen)
        assertTrue(!dialog.isShowing)
    }
}
