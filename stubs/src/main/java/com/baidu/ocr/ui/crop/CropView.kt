/*
 * Stand-in for the crop view of Baidu's OCR SDK UI (com.baidu.ocr.ui.crop): shows an image file
 * fitted into the view and cuts the part under a frame (view coordinates) out of it.
 */
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bitmap: Bitmap? = null

    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        invalidate()
    }

    private fun fit(image: Bitmap): Matrix {
        val matrix = Matrix()
        matrix.setRectToRect(RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, fit(it), null) }
    }

    /** The image's pixels under the frame, null when no image is shown. */
    fun crop(frame: Rect): Bitmap? {
        val image = bitmap ?: return null
        val inverse = Matrix()
        fit(image).invert(inverse)
        val area = RectF(frame)
        inverse.mapRect(area)
        val left = area.left.toInt().coerceIn(0, image.width - 1)
        val top = area.top.toInt().coerceIn(0, image.height - 1)
        val right = area.right.toInt().coerceIn(left + 1, image.width)
        val bottom = area.bottom.toInt().coerceIn(top + 1, image.height)
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top)
    }
}
