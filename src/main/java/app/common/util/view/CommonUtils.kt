package app.common.util.view

import android.view.View
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object CommonUtils {
    /** A short grow-and-back pulse that draws the eye to the view. */
    fun pulse(view: View) {
        // Each half lasts 150 ms, so the pulse takes 300 ms and ends back at normal scale.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }.start()
    }

    /** Chinese characters as lower-case toneless pinyin; other characters are kept as they are. */
    fun toPinyin(text: String): String {
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        val sb = StringBuilder()
        for (c in text) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // A character without pinyin gives null or empty and is kept as is; one with several
            // readings takes the first.
            if (pinyin.isNullOrEmpty()) sb.append(c) else sb.append(pinyin[0])
        }
        return sb.toString()
    }
}
