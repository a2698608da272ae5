package appcore.pdf.core.utils.export

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Images to a PDF, one page per image at the image's size, each page holding the image as JPEG.
 * The PDF is written here (android.graphics.pdf.PdfDocument has no implementation off a device,
 * and cannot reopen a file either): the images given for a path are kept and the whole file is
 * written again on each call.
 */
object PdfExporter {
    /**
     * Image paths per PDF path, in memory only: after a restart, adding to an existing PDF
     * rewrites it with just the new image.
     */
    private val images = HashMap<String, MutableList<String>>()

    fun addImageToPdf(imagePath: String, pdfPath: String) {
        val file = File(pdfPath)
        // No file yet: a new export to this path.
        if (!file.exists()) images.remove(pdfPath)
        val pages = images.getOrPut(pdfPath) { mutableListOf() }
        pages.add(imagePath)
        file.parentFile?.mkdirs()
        // All images are decoded again on every call; one that no longer decodes is left out.
        file.writeBytes(write(pages.mapNotNull { BitmapFactory.decodeFile(it) }))
    }

    /** Object 1 is the catalog, 2 the page tree, then each image gives its page, content and image. */
    private fun write(bitmaps: List<Bitmap>): ByteArray {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // ISO-8859-1 writes one byte per char, so out.size() counts bytes for the offsets.
        fun text(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(dictionary: String, stream: ByteArray? = null) {
            // Object n's byte offset sits at index n-1, for the xref table.
            offsets.add(out.size())
            text("${offsets.size} 0 obj\n$dictionary\n")
            if (stream != null) {
                text("stream\n")
                out.write(stream)
                text("\nendstream\n")
            }
            text("endobj\n")
        }
        text("%PDF-1.4\n")
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Page i is object 3+3i, e.g. objects 3, 6 and 9 for three images.
        obj("<< /Type /Pages /Kids [${bitmaps.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${bitmaps.size} >>")
        bitmaps.forEachIndexed { i, bitmap ->
            val first = 3 + i * 3
            val w = bitmap.width
            val h = bitmap.height
            // Its content is object first+1 and its image first+2.
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${first + 2} 0 R >> >> /Contents ${first + 1} 0 R >>")
            // The cm matrix stretches the unit-square image to w × h at the origin.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${content.size} >>", content)
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
        }
        // startxref must give the byte where "xref" begins.
        val xref = out.size()
        // Entry 0 heads the free list; each entry is 20 bytes, ending in " \n".
        text("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        // %010d pads to ten digits, e.g. 9 as 0000000009.
        offsets.forEach { text(String.format("%010d 00000 n \n", it)) }
        text("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }
}
