package com.solvolia.nskks.okskd.nosjs.dsoks

import android.os.Looper
import app.core.data.local.note.repository.NoteRepository
import org.robolectric.Shadows.shadowOf

/** What the tests on the app's Room database share. */
object RoomTesting {
    /** Runs the main looper while Room and the view models work, until [condition] holds (20 s at most). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            // A condition that never holds fails after 20000 ms instead of hanging the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives Room's background threads time between idles.
            Thread.sleep(10)
        }
    }

    /** Closes the database and drops it, and the note repository holding it, so the next test starts empty. */
    fun reset() {
        NoteDatabase.getInstance().close()
        for (holder in listOf(NoteDatabase::class.java, NoteRepository::class.java)) {
            // The singletons live in static fields named instance. A static field takes null as
            // its receiver.
            holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
