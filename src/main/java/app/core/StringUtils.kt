/*
 * Null-safe emptiness checks and a phone-number test, where null counts as empty.
 */
package app.core

object StringUtils {
    /**
     * Whitespace is not empty: " " gives false.
     */
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

    fun isNotEmpty(str: CharSequence?): Boolean = !isEmpty(str)

    /** A mainland mobile number: 11 digits, 1 then 3-9. */
    fun isValidPhone(phone: String?): Boolean = phone != null && Regex("1[3-9]\\d{9}").matches(phone)
}
