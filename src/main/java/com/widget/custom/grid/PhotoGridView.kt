/*
 * Draws two vertical and two horizontal lines at thirds of the view's size in translucent white.
 */
package com.widget.custom.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The camera's 3 x 3 guide lines over the preview.
 */
class PhotoGridView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply {
        // The white has alpha 140 of 255, so the preview shows through.
        color = Color.argb(140, 255, 255, 255)
        strokeWidth = 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 1..2) {
            // Dividing by 3f keeps fractions; e.g. width 300 puts lines at 100 and 200, and width
            // 301 at about 100.33 and 200.67.
            val x = width * i / 3f
            val y = height * i / 3f
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
