/*
 * Shows a centered, non-cancelable dialog with a banner ad and cancel and confirm buttons, sized
 * to 90% of screen width. onCreate stores the display metrics that onAttachedToWindow later reads,
 * and confirm runs the optional callback before dismissing.
 */
package app.main.module.tool.note.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.bx.scan.kuaiwen.R

import app.ads.base.banner.AdHelper

class NoteDialog(private val activity: Activity) : Dialog(activity, R.style.NormalDialog) {

    /**
     * Set in onCreate and null until then, so the width calculation needs onCreate to have run
     * first.
     */
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Pixel width applied to the window; for example, a 1080 px screen times 0.9 gives 972.
     */
    var width = 0
    private var widthRatio = 1f

    interface Callback {
        fun onConfirm()
    }

    var callback: Callback? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = window
        // Dialog spans this fraction of the screen width
        widthRatio = 0.9f
        // A zero ratio means wrap content; otherwise the width is screen pixels times the ratio,
        // truncated by toInt.
        width = if (widthRatio == 0f) {
            WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            (displayMetrics!!.widthPixels * widthRatio).toInt()
        }
        val params = window!!.attributes
        params.width = width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout_note)
        // With both flags off, back presses and outside taps do not close the dialog, so the
        // buttons dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        displayMetrics = activity.resources.displayMetrics

        initView()
    }

    private fun initView() {
        val container = findViewById<FrameLayout>(R.id.fl_a_container)
        AdHelper.showBanner(activity, container, 1)

        // Each button gets its own listener instance, and the listener tells them apart by view
        // id.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(NoteDaoImpl())
        findViewById<View>(R.id.tv_ok).setOnClickListener(NoteDaoImpl())

    }

    inner class NoteDaoImpl : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }

                R.id.tv_ok -> {
                    // The callback is optional; the dialog is dismissed whether or not one is set.
                    if (callback != null) {
                        callback!!.onConfirm()
                    }
                    dismiss()
                }
            }
        }
    }
}
