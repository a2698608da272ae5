package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * The size of a recognized thing in the image, in pixels; callers read the width through
 * getWidth().
 */
class LocationBean(
    private val width: Int = 0,
    val height: Int = 0
) : Serializable {
    /**
     * width is private because a public property's getter would clash with this getWidth() on the
     * JVM.
     */
    fun getWidth(): Int = width
}
