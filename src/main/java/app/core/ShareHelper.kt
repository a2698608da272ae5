package app.core

import android.app.Activity
import android.content.Intent

object ShareHelper {
    fun share(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
