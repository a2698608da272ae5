package com.app.module.ui.pet

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation

/**
 * An image view that loads a picture from its URL through Glide, with the default image shown
 * while it loads, the error image when it fails, and the transformation applied to it.
 */
class PetImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var defaultImageResource = 0
    private var errorImageResource = 0
    private var transformation: Transformation<Bitmap>? = null

    fun setDefaultImageResource(resId: Int) {
        defaultImageResource = resId
    }

    fun setErrorImageResource(resId: Int) {
        errorImageResource = resId
    }

    fun setTransformation(transformation: Transformation<Bitmap>) {
        this.transformation = transformation
    }

    /** Loads the picture at url, size by size pixels. */
    fun loadImage(url: String?, size: Int) {
        var request = Glide.with(this).load(url).placeholder(defaultImageResource).error(errorImageResource).override(size)
        transformation?.let { request = request.transform(it) }
        request.into(this)
    }
}
