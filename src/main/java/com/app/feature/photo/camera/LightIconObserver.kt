package com.app.feature.photo.camera

import android.widget.ImageView
import com.bx.scan.kuaiwen.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * The initial value sets no icon, because afterChange runs only on later assignments.
 */
class LightIconObserver(initial: Int, private val activity: ComicCameraActivity) :
    ObservableProperty<Int>(initial) {

    // Light state 1 shows the first icon, any other state the second one
    override fun afterChange(property: KProperty<*>, oldVal: Int, newVal: Int) {
        // The view is looked up on every change, so the activity's layout must already be set.
        val lightIcon: ImageView = activity.findViewById(R.id.iv_cameta_light)
        lightIcon.setImageResource(
            if (newVal == 1) 2131492883 else 2131492884
        )
    }
}
