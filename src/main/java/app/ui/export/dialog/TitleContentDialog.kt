/*
 * Confirmation dialog with a title, a message, confirm and cancel buttons, and a banner ad in
 * fl_container. initView applies the constructor arguments: an empty title hides the title view,
 * showCancel false hides the cancel button, and a null confirmText keeps the layout's button
 * label. Each button runs its listener, if one is set, and then dismisses.
 */
package app.ui.export.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.bx.scan.kuaiwen.R

import app.ads.base.banner.AdHelper

class TitleContentDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val showCancel: Boolean = true,
    private val confirmText: String? = null
) : BaseDialog(context) {
    private val layoutId = R.layout.dialog_title_and_content


    /**
     * Fired by the cancel button and set through setCancelClickListener.
     */
    private var cancelListener: OnClickListener? = null
    /**
     * Has type OnCancelListener but is fired by the confirm button; set through
     * setConfirmClickListener.
     */
    private var confirmListener: OnCancelListener? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            cancelListener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            confirmListener?.onClick()
            dismiss()
        }
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        content?.let {
            findViewById<TextView>(R.id.tv_content).text = content
        }
        if (!showCancel) {
            findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        }
        if (confirmText != null) {
            findViewById<TextView>(R.id.tv_confirm).text = confirmText
        }

        (hostContext() as Activity?)?.apply {
            // Skipped when hostContext() gives null; otherwise the banner is placed in this
            // dialog's fl_container.
            AdHelper.showBanner(
                this,
                this@TitleContentDialog.findViewById(R.id.fl_container),
                1
            )
        }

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
        fun onClick()
    }

    interface OnCancelListener {
        fun onClick()
    }

    fun setTip(tip: String) {
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    /**
     * Only changes the text: if initView hid the title because it was empty, the view stays GONE,
     * so setTitle("Tip") after an empty title shows nothing.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setConfirmClickListener(onClickListen: OnCancelListener) {
        confirmListener = onClickListen
    }

    fun setCancelClickListener(onClickListen: OnClickListener) {
        cancelListener = onClickListen
    }

}
