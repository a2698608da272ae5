package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.skdkks.cnxnjs.pakss.AppContextHolder
import java.io.File

/**
 * The app's own files: pages, exports and copies live in its external files folder (internal
 * storage when there is none).
 */
object FileUtil {
    fun createFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        dir.mkdirs()
        return File(dir, name)
    }

    /** The app's own folder (the parent of its exports). */
    fun getAppDir(): File {
        val context = AppContextHolder.getAppContext()
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    fun copyFile(from: String, to: String) {
        File(from).copyTo(File(to), true)
    }

    /** Writes the text to "<id>.txt" and gives back its path. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String {
        val file = createFile(activity, "$id.txt")
        file.writeText(content ?: "")
        return file.absolutePath
    }

    fun openFile(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "text/plain")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }
}
