package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import appcore.pdf.core.utils.export.PdfExporter
import com.skdkks.cnxnjs.pakss.AppContextHolder
import java.io.File
import java.net.URLConnection

/**
 * The app's own files: pages, exports and copies live in its external files folder (internal
 * storage when there is none).
 */
object FileUtil {
    fun createFile(context: Context, name: String): File {
        // Falls back to internal storage when external storage is not available.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        // Makes the folder if it is missing; an existing folder is left as it is.
        dir.mkdirs()
        return File(dir, name)
    }

    /** The app's own folder (the parent of its exports). */
    fun getAppDir(): File {
        val context = AppContextHolder.getAppContext()
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    fun copyFile(from: String, to: String) {
        // Overwrites the target; a missing source throws.
        File(from).copyTo(File(to), true)
    }

    /** Writes the text to "<id>.txt" and gives back its path. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String {
        val file = createFile(activity, "$id.txt")
        file.writeText(content ?: "")
        return file.absolutePath
    }

    /** Draws the text onto one page of "<id>.pdf" and gives back its path. */
    fun writePdfToFile(activity: Activity, id: Long, content: String?): String {
        val text = content ?: ""
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16f }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, 555).build()
        // 595 × 842 is A4 in points; longer text grows the page to the layout's height plus 40 px
        // of margin.
        val page = Bitmap.createBitmap(595, maxOf(842, layout.height + 40), Bitmap.Config.ARGB_8888)
        page.eraseColor(Color.WHITE)
        Canvas(page).apply { translate(20f, 20f); layout.draw(this) }
        val image = createFile(activity, "$id.png")
        BitmapUtil.saveBitmap(page, image)
        val pdf = createFile(activity, "$id.pdf")
        // Deleting an old file first makes PdfExporter start a new PDF instead of adding this page
        // to it.
        pdf.delete()
        PdfExporter.addImageToPdf(image.absolutePath, pdf.absolutePath)
        // The PNG is only a step between; the PDF holds its own JPEG copy.
        image.delete()
        return pdf.absolutePath
    }

    /** Writes the text to "<id>.doc" as RTF, which word processors open as a document, and gives back its path. */
    fun writeDocToFile(activity: Activity, id: Long, content: String?): String {
        val body = StringBuilder()
        for (c in content ?: "") {
            when {
                c == '\n' -> body.append("\\par\n")
                // Backslash and braces are RTF control characters and must be escaped.
                c == '\\' || c == '{' || c == '}' -> body.append('\\').append(c)
                c.code < 128 -> body.append(c)
                else -> body.append("\\u").append(c.code.toShort().toInt()).append('?')
            }
        }
        val file = createFile(activity, "$id.doc")
        file.writeText("{\\rtf1\\ansi\\deff0\n$body}")
        return file.absolutePath
    }

    /** Opens the file in an app that shows its type (told by its name). */
    fun openFile(activity: Activity, file: File) {
        // The authority must match the FileProvider declared in the manifest.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        // A name with no known type is opened as text/plain.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, URLConnection.guessContentTypeFromName(file.name) ?: "text/plain")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }
}
