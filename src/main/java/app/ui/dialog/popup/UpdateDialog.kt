/*
 * Fills the shared dialog layout with the version and notes. When mustUpdate is true the dialog
 * cannot be cancelled and the later button is hidden, which leaves update as the only button.
 */
package app.ui.dialog.popup

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R

/**
 * Offers a newer version: updating opens its download URL; a forced update cannot be put off.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun initView() {
        setCancelable(!mustUpdate)
        // e.g. versionId "2.1" shows "发现新版本 V 2.1".
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V $versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        val later = findViewById<TextView>(R.id.tv_cancel)
        later.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        later.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // The dialog is not dismissed here, so a forced update is still on screen when the
            // user comes back.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio(): Float = 0.8f
}
