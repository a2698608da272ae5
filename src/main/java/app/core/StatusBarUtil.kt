package app.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar through ImmersionBar: the screen's top bar sits below the status bar.
 */
object StatusBarUtil {
    fun setTopBar(activity: Activity, view: View) {
        // titleBar pads the view by the status bar's height so the bar does not cover it.
        ImmersionBar.with(activity).titleBar(view).init()
    }

    /**
     * darkFont true: dark status bar text on a light top bar.
     */
    fun setStatusBarMode(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
