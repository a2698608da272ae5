package support.util.view

import android.content.res.ColorStateList
import android.widget.CompoundButton
import androidx.core.widget.CompoundButtonCompat

object ViewTint {
    /** Tints the button's check mark (the radio circle) with one colour. */
    fun tintButton(button: CompoundButton, color: Int) {
        // valueOf gives the same colour for every state, checked or not.
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}
