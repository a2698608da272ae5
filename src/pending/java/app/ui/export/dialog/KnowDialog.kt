package app.ui.export.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView

import com.bx.scan.kuaiwen.R

import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem

class KnowDialog(activity: Activity) : BaseDialog(activity) {

    val activity: Activity = activity
    private val layoutId = R.layout.item_dialog_know


    private var listener: OnClickListener? = null




    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        val contentContainer = findViewById<FrameLayout>(R.id.fl_container)
        FolderItem.fillContainer(activity, contentContainer, 1)
        // The listener runs before dismiss(). With no listener set, the button only closes the
        // dialog.
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            listener?.onClick()
            dismiss()
        }

    }

    /**
     * Only one listener is kept. A second call replaces the first.
     */
    fun setOnClickListener(onClickListen: OnClickListener) {
        listener = onClickListen
    }

    /**
     * Returning null supplies no custom animator for dismissing.
     */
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
