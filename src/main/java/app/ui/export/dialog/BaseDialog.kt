package app.ui.export.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.bx.scan.kuaiwen.R

/**
 * Base of the app's centred dialogs: the layout and views come from the subclass, the width is
 * a share of the screen, and an animator plays on show and dismiss when one is given.
 */
abstract class BaseDialog(private val host: Context) : android.app.Dialog(host, R.style.NormalDialog) {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun dismissAnimator(): AnimatorSet?

    abstract fun showAnimator(): AnimatorSet?

    abstract fun widthRatio(): Float

    /** The context the dialog was made with (the screen), not the dialog's themed wrapper. */
    fun hostContext(): Context = host

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Transparent window, so only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    override fun show() {
        super.show()
        // Set after super.show(), once the window exists; 0.8 of 1080 px is 864 px.
        window?.setLayout((context.resources.displayMetrics.widthPixels * widthRatio()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT)
        showAnimator()?.start()
    }

    override fun dismiss() {
        // Dismiss does not wait for the animator; the window closes as it starts.
        dismissAnimator()?.start()
        super.dismiss()
    }
}
