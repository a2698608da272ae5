package app.common.util.view

import android.view.View

object CommonUtils {
    /** A short grow-and-back pulse that draws the eye to the view. */
    fun pulse(view: View) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }.start()
    }
}
