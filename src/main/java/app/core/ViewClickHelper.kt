/*
 * Passes clicks on a view to a callback but drops any further clicks within two seconds of one
 * that was passed on.
 */
package app.core

import android.view.View

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

object ViewClickHelper {
    fun onClick(view: View, onEvent: OnEvent) {
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                onEvent.onEvent()
            }
    }

    fun interface OnEvent {
        fun onEvent()
    }
}
