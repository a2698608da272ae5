/*
 * Lets the user pick a gallery image, asks FormatPickerDialog for a target format, and writes a
 * re-encoded copy to the app's files. onActivityResult shows the image and opens the dialog.
 * convert then decodes the image and writes it with Bitmap.compress for jpg, png and webp, or with
 * writeBmp for bmp.
 */
package com.braleria.module.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import app.core.ToastUtil
import app.ui.export.FormatPickerDialog
import com.bx.scan.kuaiwen.R
import com.solvolia.nskks.okskd.absndj.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Format conversion: pick an image, pick a target format other than its own, and the image is
 * encoded again in that format and saved under the app's files.
 */
class FormatConversionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_format_conversion

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_pick).setOnClickListener {
            // REQUEST_PICK tags this request so onActivityResult can tell its answer apart.
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or an answer without a URI ends here and nothing
        // is shown.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || uri == null) return
        findViewById<ImageView>(R.id.iv_image).setImageURI(uri)
        // Turns the MIME type into the extension convert expects, e.g. image/jpeg gives jpg and
        // image/png gives png; an unknown type leaves it null.
        val sourceFormat = contentResolver.getType(uri)?.substringAfter("image/")?.replace("jpeg", "jpg")
        val dialog = FormatPickerDialog(this, sourceFormat)
        dialog.setOnFormatSelectedListener(object : FormatPickerDialog.OnFormatSelectedListener {
            override fun onFormatSelected(format: String?) {
                // auto keeps the source format, falling back to jpg when the type was unknown.
                convert(uri, if (format == "auto") sourceFormat ?: "jpg" else format!!)
            }
        })
        dialog.show()
    }

    private fun convert(uri: Uri, format: String) {
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        val compressFormat = when (format) {
            "jpg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> null
        }
        // An image that cannot be decoded, or a format that is neither bmp nor one of the three
        // encoders, only shows the not-supported toast.
        if (bitmap == null || (compressFormat == null && format != "bmp")) {
            ToastUtil.show("暂不支持转换为$format")
            return
        }
        // App-specific external storage is used, or internal files when it is unavailable; mkdirs
        // does nothing if the folder exists.
        val dir = File(getExternalFilesDir(null) ?: filesDir, "convert").apply { mkdirs() }
        // The current time in milliseconds names the file, and the chosen format is its extension.
        val file = File(dir, "${System.currentTimeMillis()}.$format")
        FileOutputStream(file).use {
            if (compressFormat != null) bitmap.compress(compressFormat, 100, it) else writeBmp(bitmap, it)
        }
        findViewById<TextView>(R.id.tv_path).text = file.absolutePath
        ToastUtil.show("转换成功")
    }

    /** 24-bit BMP: rows bottom-up, each padded to four bytes. */
    private fun writeBmp(bitmap: Bitmap, out: OutputStream) {
        // Each row holds 3 bytes per pixel rounded up to a multiple of 4; e.g. width 5 gives 15
        // bytes, padded to 16.
        val rowSize = (bitmap.width * 3 + 3) / 4 * 4
        // 54 header bytes (14 file header, 40 info header) come before the rows, and all BMP
        // fields are little-endian.
        val buffer = ByteBuffer.allocate(54 + rowSize * bitmap.height).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put('B'.code.toByte()).put('M'.code.toByte()).putInt(buffer.capacity()).putInt(0).putInt(54)
        buffer.putInt(40).putInt(bitmap.width).putInt(bitmap.height).putShort(1).putShort(24)
            .putInt(0).putInt(rowSize * bitmap.height).putInt(2835).putInt(2835).putInt(0).putInt(0)
        // A positive height in the header means rows are stored bottom-up, so the bitmap's last
        // row is written first.
        for (y in bitmap.height - 1 downTo 0) {
            for (x in 0 until bitmap.width) {
                val color = bitmap.getPixel(x, y)
                // Writes blue, green and red, the low three bytes of the ARGB colour, and drops
                // alpha.
                buffer.put(color.toByte()).put((color shr 8).toByte()).put((color shr 16).toByte())
            }
            repeat(rowSize - bitmap.width * 3) { buffer.put(0) }
        }
        out.write(buffer.array())
    }

    companion object {
        private const val REQUEST_PICK = 100
    }
}
