/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics, not served): an event is recorded here
 * and logged, nothing is sent.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    /** The event ids recorded so far, oldest first. */
    val events = mutableListOf<String>()

    fun onEvent(context: Context, eventId: String) {
        events.add(eventId)
        Log.i("MobclickAgent", "event $eventId from ${context.javaClass.simpleName}")
    }
}
