/*
 * Toggles a grid overlay on the camera screen, using the selected state of the iv_cameta_gril icon
 * as the record of whether the grid is shown.
 */
package com.app.feature.photo.camera

import android.view.View
import android.widget.ImageView

import com.bx.scan.kuaiwen.R
import com.widget.custom.grid.PhotoGridView

class GridToggleAction(
    val activity: ComicCameraActivity
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected()) {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492882)
            activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492881)
            activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.VISIBLE
        }
        // Selection flips only after the branch above, so that branch reads the old state:
        // selected hides the grid, unselected shows it.
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).setSelected(!activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected())
    }
}
