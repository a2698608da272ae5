/*
 * Notice dialog with one confirm button and a banner ad in fl_container; it returns no show or
 * dismiss animator and reports a width ratio of 0.8 to BaseDialog.
 */
package app.ui.export.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView

import com.bx.scan.kuaiwen.R

import app.ads.base.banner.AdHelper

class KnowDialog(activity: Activity) : BaseDialog(activity) {

    val activity: Activity = activity
    private val layoutId = R.layout.item_dialog_know


    /**
     * Assigned only through setOnClickListener and may stay null.
     */
    private var listener: OnClickListener? = null




    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        val contentContainer = findViewById<FrameLayout>(R.id.fl_container)
        AdHelper.showBanner(activity, contentContainer, 1)
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            // The listener runs before dismiss; with no listener set, tapping only closes the
            // dialog.
            listener?.onClick()
            dismiss()
        }

    }

    fun setOnClickListener(onClickListen: OnClickListener) {
        listener = onClickListen
    }

    override fun dismissAnimator(): Nothing? {
        return null

    }

    override fun showAnimator(): Nothing? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    interface OnClickListener {
        fun onClick();
    }

}
