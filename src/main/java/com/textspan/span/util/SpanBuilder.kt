package com.textspan.span.util

import android.text.SpannableStringBuilder
import android.widget.TextView

/**
 * Builds a text piece by piece for one TextView; create() puts it on the view.
 */
class SpanBuilder private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()

    companion object {
        // The constructor is private, so this is the only way in.
        fun with(textView: TextView): SpanBuilder = SpanBuilder(textView)
    }

    fun append(text: CharSequence): SpanBuilder {
        builder.append(text)
        return this
    }

    fun create(): SpannableStringBuilder {
        // Text appended after this call shows only when create() runs again.
        textView.text = builder
        return builder
    }
}
