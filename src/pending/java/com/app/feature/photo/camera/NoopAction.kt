package com.app.feature.photo.camera

import common.view.dialog.tip.TipDialog

/**
 * Dialog click listener that ignores the click; the stored value is never read here.
 */
class NoopAction(
    val value: Int
) : TipDialog.OnClickListener {
    override fun onClick() {
        // Intentionally blank.
    }
}
