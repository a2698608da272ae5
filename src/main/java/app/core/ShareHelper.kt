/*
 * Opens the system share chooser, either for plain text or for files exposed through the
 * "<package>.fileprovider" authority.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ShareHelper {
    fun share(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    /** Shares the files (through the app's FileProvider) in one chooser. */
    fun share(activity: Activity, files: List<File>) {
        val uris = ArrayList<Uri>()
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        files.forEach { uris.add(FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", it)) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
