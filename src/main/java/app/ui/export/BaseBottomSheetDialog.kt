package app.ui.export

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.bx.scan.kuaiwen.R

/**
 * A sheet at the bottom of the screen: its content is customView when that is a view, else the
 * layoutId layout; its height is getHeightRatio() of the screen.
 */
abstract class BaseBottomSheetDialog(context: Context) : Dialog(context, R.style.NormalDialog) {
    val activityContext: Context = context

    abstract val layoutId: Int

    abstract val customView: Any?

    abstract val customTitleView: Any?

    abstract fun getHeightRatio(): Float

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = customView
        // customView wins only when it is a View; anything else, null included, falls back to
        // layoutId.
        if (view is View) setContentView(view) else setContentView(layoutId)
        // Transparent window, so only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the window is shown; ratio 0.6 on a 2000 px screen gives 1200 px.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            (context.resources.displayMetrics.heightPixels * getHeightRatio()).toInt())
    }
}
