package app.core

import com.skdkks.cnxnjs.pakss.AppContextHolder

/**
 * Adding 0.5 rounds: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
 */
object DensityUtil {
    /** dp to whole pixels on this screen, rounded. */
    fun dp2px(dp: Float): Int = (dp * AppContextHolder.getAppContext().resources.displayMetrics.density + 0.5f).toInt()
}
