/*
 * Clears history by storing an empty string under history_manager.
 */
package app.core

object NoteDaoImpl {
    /**
     * 清空历史记录
     */
    fun clearHistory() {
        ConfigStore.putString("history_manager", "")
    }
}
