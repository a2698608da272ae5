/*
 * Image helpers with no state of their own: readExifOrientation finds the turn a photo's EXIF asks
 * for, rotateBitmap applies such an angle, saveBitmap writes a bitmap out and addWatermark draws
 * text on a copy.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {
    /** The rotation in degrees the image's EXIF data asks for, 0 when it has none. */
    fun readExifOrientation(path: String): Int {
        // An exception while opening or reading the file gives 0, and so does a mirrored or
        // transposed orientation, so the caller does not rotate.
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    fun rotateBitmap(angle: Int, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // With 90 or 270 the width and height swap, e.g. 400×300 becomes 300×400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** PNG for a .png file, else JPEG. */
    fun saveBitmap(bitmap: Bitmap?, file: File): Boolean {
        if (bitmap == null) return false
        // The test is case-sensitive: "scan.PNG" is written as JPEG.
        val format = if (file.name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // use closes the stream even if compress throws; the result is compress's own success
        // flag.
        return FileOutputStream(file).use { bitmap.compress(format, 90, it) }
    }

    /** A copy of the bitmap with the text drawn along its lower right corner. */
    fun addWatermark(context: Context, bitmap: Bitmap, text: String): Bitmap? {
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.argb(160, 255, 255, 255)
        // The text size is a twentieth of the width, e.g. 40 px on an 800 px image, and that size
        // is also the gap from the right and bottom edges.
        paint.textSize = result.width / 20f
        paint.textAlign = Paint.Align.RIGHT
        Canvas(result).drawText(text, result.width - paint.textSize, result.height - paint.textSize, paint)
        return result
    }
}
