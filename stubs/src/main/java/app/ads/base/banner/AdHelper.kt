/*
 * Stand-in for the ad SDK the app's ad calls go through: no ad is ever shown.
 */
package app.ads.base.banner

import android.app.Activity
import android.view.ViewGroup

object AdHelper {
    /** Would fill the container with a banner of the given type: shows nothing. */
    fun showBanner(activity: Activity, container: ViewGroup?, type: Int) {}

    /** Would show an ad before the action: runs the action at once. */
    fun showConfirm(activity: Activity, action: () -> Unit) {
        action()
    }
}
