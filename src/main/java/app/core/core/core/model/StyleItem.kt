package app.core.core.core.model

/**
 * A style of the fake call (1..4) with its preview image, as a cell of the style picker.
 */
data class StyleItem(val style: Int, val icon: Int, var isSelected: Boolean)
