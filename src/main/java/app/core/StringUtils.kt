package app.core

object StringUtils {
    fun isNotEmpty(str: String?): Boolean = !str.isNullOrEmpty()
}
