/*
 * Walks currentList() in index order and calls renameItem with the same fixed string for each card
 * whose isSelected is true. Size is read once before the loop, and an empty list does nothing.
 */
package com.app.main.ui.activity


/** Calls [DocumentFoldFragment.renameItem] for every checked card in [DocumentFoldFragment.itemList]. */
class RenameSelectedAction(private val host: DocumentFoldFragment) : () -> Unit {
    override fun invoke() = renameChecked()
    fun renameChecked() {
        if (host.currentList() != null && host.currentList().size > 0) {
            val size = host.currentList().size
            var i = 0
            while (i < size) {
                val selected = host.currentList()[i].isSelected
                if (selected == true) host.renameItem(i, "renmae_fifle")
                i++
            }
        }
    }
}
