/*
 * Compares dot-separated numeric version strings, segment by segment, to decide whether an update
 * exists.
 */
package app.core

class VersionUtils {

    companion object {
        /**
         * 判断是否有新版本
         *
         * @param currentVersion 当前应用版本号
         * @param newVersion     新版本号
         * @return true 有新版本；false 无新版本
         */
        fun isUpdateAvailable(currentVersion: String?, newVersion: String?): Boolean {
            if (currentVersion == null || newVersion == null) {
                return false
            }
            val curArgs = currentVersion.split("\\.".toRegex()).toTypedArray()
            val newArgs = newVersion.split("\\.".toRegex()).toTypedArray()
            // Only positions in newArgs are checked, so extra trailing segments in the current
            // version are ignored. For example, comparing 1.2.3 with 1.10 compares 2 with 10 and
            // returns true.
            for (i in newArgs.indices) {
                // 当前版本号段数不足时按 0 处理
                val cur = if (i < curArgs.size) Integer.valueOf(curArgs[i]) else 0
                val new = Integer.valueOf(newArgs[i])
                if (new > cur) {
                    return true
                } else if (new < cur) {
                    return false
                }
            }
            return false
        }
    }

}
