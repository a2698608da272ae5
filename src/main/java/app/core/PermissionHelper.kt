/*
 * Checks the image-reading permission for this Android version. If it is missing, a headless
 * RequestFragment asks for it and runs the action only when every permission is granted.
 */
package app.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runs the action once the app may read the user's images (asking for it when needed).
 */
object PermissionHelper {
    /**
     * Android 13 (TIRAMISU) and later need READ_MEDIA_IMAGES; older versions need
     * READ_EXTERNAL_STORAGE.
     */
    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun request(activity: FragmentActivity, action: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            action()
            return
        }
        val fragment = RequestFragment()
        fragment.action = action
        // commitNow attaches the fragment synchronously, which requestPermissions on the next line
        // needs.
        activity.supportFragmentManager.beginTransaction().add(fragment, "permission").commitNow()
        fragment.requestPermissions(permissions, 1)
    }

    class RequestFragment : Fragment() {
        var action: (() -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                action?.invoke()
            }
            // The fragment is removed after every answer, granted or not, so a denial leaves
            // nothing attached.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
