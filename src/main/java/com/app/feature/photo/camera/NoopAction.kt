package com.app.feature.photo.camera

import app.ui.export.dialog.TitleContentDialog

/**
 * Dialog click listener whose onClick does nothing with the click.
 */
class NoopAction(
    val value: Int
) : TitleContentDialog.OnClickListener {
    override fun onClick() {
        // Intentionally blank.
    }
}
