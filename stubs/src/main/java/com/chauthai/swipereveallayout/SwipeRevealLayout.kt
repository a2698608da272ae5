/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not served): a row whose main
 * view (the last child) slides left under the finger to reveal the view behind it (the first
 * child), snapping open or shut when released.
 */
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startOffset = 0f
    private var dragging = false

    private val mainView get() = getChildAt(childCount - 1)
    private val revealWidth get() = getChildAt(0).width.toFloat()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val behind = getChildAt(0)
        // The revealed view sits at the right edge, under the main view.
        behind.layout(width - behind.measuredWidth, 0, width, behind.measuredHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startOffset = mainView.translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> dragging = abs(ev.x - downX) > touchSlop
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                mainView.translationX = (startOffset + ev.x - downX).coerceIn(-revealWidth, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mainView.translationX < -revealWidth / 2) open(true) else close(true)
            }
        }
        return true
    }

    fun open(animation: Boolean) = slideTo(-revealWidth, animation)

    fun close(animation: Boolean) = slideTo(0f, animation)

    private fun slideTo(offset: Float, animation: Boolean) {
        mainView.animate().cancel()
        if (animation) mainView.animate().translationX(offset).start() else mainView.translationX = offset
    }
}
