/*
 * Runs note storage calls in coroutines on the main dispatcher and passes results to optional
 * callbacks, with one shared instance from getInstance. Each method gets the DAO from the lazily
 * obtained database, makes its call, then invokes the callback. Any exception is caught and the
 * callback still runs, receiving null for reads.
 */
package app.core.data.local.note.repository

import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import app.main.module.tool.note.db.Note
import app.core.DateUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.ArrayList

class NoteRepository {

    /**
     * Resolved on first use, by whichever call comes first.
     */
    private val database: NoteDatabase? by lazy {
        NoteDatabase.getInstance()
    }

    fun delete(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // If database is null, the !! throws, the catch runs and then still fires, so
                // callers cannot tell success from failure.
                database?.noteDao()!!.delete(bean)
                // Room runs the query off the main thread; the callback runs on the main thread.
                then?.invoke()
            } catch (ignore: Exception) {
                then?.invoke()
            }
        }
    }

    fun loadNote(id: Int, then: ((Note?) -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
               val bean = database?.noteDao()!!.queryById(id)
                then?.invoke(bean)
            } catch (ignore: Exception) {
                // Reached when the lookup throws or database is null.
                then?.invoke(null)
            }
        }
    }

    fun insert(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                database?.noteDao()!!.insert(bean)
                then?.invoke()
            } catch (ignore: Exception) {
                then?.invoke()
            }
        }
    }

    fun queryAll(then: ((List<Note>?) -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Rows from queryTop(true) always come before rows from queryTop(false), and each
                // group is sorted on its own.
                val topList = database?.noteDao()!!.queryTop(true)
                val otherList = database?.noteDao()!!.queryTop(false)
                // newest first
                topList?.sortWith { note1, note2 ->
                    DateUtils.stringToDate(note2.time, "yyyy-MM-dd HH:mm:ss")!!
                        .compareTo(DateUtils.stringToDate(note1.time, "yyyy-MM-dd HH:mm:ss"))
                }

                // Parsed times compare in reverse, so on the same day a note at 10:00 lands before
                // one at 09:00. A time that fails to parse makes !! throw, and the callback then
                // gets null.
                otherList?.sortWith { note1, note2 ->
                    DateUtils.stringToDate(note2.time, "yyyy-MM-dd HH:mm:ss")!!
                        .compareTo(DateUtils.stringToDate(note1.time, "yyyy-MM-dd HH:mm:ss"))
                }
                val allData = ArrayList<Note>()

                // Null or empty groups are skipped, so two empty groups yield an empty list, not
                // null.
                if (topList != null && topList.size > 0) {
                    allData.addAll(topList)
                }

                if (otherList != null && otherList.size > 0) {
                    allData.addAll(otherList)
                }

                then?.invoke(allData)
            } catch (ignore: Exception) {
                then?.invoke(null)
            }
        }
    }

    fun update(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                database?.noteDao()!!.update(bean)
                then?.invoke()
            } catch (ignore: Exception) {
                then?.invoke()
            }
        }
    }

    companion object {

        private var instance: NoteRepository? = null

        /**
         * Synchronized so that concurrent first calls build only one repository.
         */
        @Synchronized
        fun getInstance(): NoteRepository {
            if (instance == null) {
                instance = NoteRepository()
            }
            return instance!!
        }
    }
}
