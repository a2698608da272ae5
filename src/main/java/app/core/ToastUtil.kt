/*
 * Shows a short toast through the app context, so no activity is needed.
 */
package app.core

import android.widget.Toast
import com.skdkks.cnxnjs.pakss.AppContextHolder

object ToastUtil {
    fun show(msg: String) {
        Toast.makeText(AppContextHolder.getAppContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
