/*
 * Applies the card type at a fixed adapter position, but only while getIsAgain() returns 0.
 */
package com.app.feature.photo.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bx.scan.kuaiwen.R

class SelectCardTypeAction(
    val activity: ComicCameraActivity,
    val position: Int
) : () -> Unit {

    override fun invoke() {
        perform()
    }

    fun perform() {
        // Any other value ignores the tap.
        if (activity.getIsAgain() == 0) {
            activity.getCardTypeAdapter().selectPosition(position)
            // The !! throws if the item has a null type, and an out-of-range position throws as
            // well.
            activity.setCardType(activity.getCardTypeAdapter().data[position].type!!)
            activity.clearPhotos()
            // After the type changes and photos are cleared, the camera layout and card back label
            // are shown.
            activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        }
    }
}
