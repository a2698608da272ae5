/*
 * Keeps one shared stack of activities, to which callers add and from which they remove activities
 * themselves. Code elsewhere can use it to find an activity by class, read the newest one, or
 * finish some or all of them. The single instance is built lazily on first access to instance.
 */
package app.core

import android.app.Activity
import android.util.Log

import java.util.Stack

class ActivityStack private constructor() {
    private var activities = Stack<Activity>()

    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStack()
        }
        val instance: ActivityStack
            get() {
                return holder
            }
    }

    /**
     * Walks the stack from its oldest entry and returns the first activity whose exact runtime
     * class equals cls.
     */
    fun getActivity(cls: Class<*>): Activity? {
        activities.forEach { activity ->
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Null or untracked activities are ignored. A tracked one is taken off the stack before finish
     * is called on it.
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            if (activities.contains(activity)) {
                activities.remove(activity)
                activity.finish()
            }
        }
    }

    private fun finishActivityIfPresent(activity: Activity?) {
        if (activity == null) return
        if (activities.contains(activity)) {
            activities.remove(activity)
            activity.finish()
        }
    }

    fun finishAll(except: Class<*>?) {
        // Activities of the excepted class are taken out first and put back once the rest are
        // finished.
        val kept = activities.filter { it.javaClass == except }
        activities.removeAll(kept)
        // Each pass finishes and removes the newest entry, so the loop ends once the stack is
        // empty. When except is null, nothing is kept and every activity is finished.
        while (true) {
            val activity = currentActivity()
            if (activity == null) {
                activities.clear()
                break
            }
            Log.i(
                "FloatWindownService", activity.localClassName
            )
            finishActivityIfPresent(activity)
        }
        activities.addAll(kept)

    }

    fun currentActivity(): Activity? {
        activities?.let {
            if (!it.empty()) {
                return it?.lastElement()
            }
        }
        return null
    }

    fun finishAll() {
        finishAll(null)
    }
}
