/*
 * Room data-access interface for Note rows; every method suspends, so calls must come from a
 * coroutine. Insert returns the new row id, or -1 when a conflicting row is ignored.
 */
package app.main.module.tool.note.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(note: Note): Long

    @Query("SELECT * FROM note WHERE id = :id")
    suspend fun queryById(id : Int): Note

    @Query("SELECT * FROM note WHERE isTop = :isTop")
    suspend fun queryTop(isTop: Boolean): MutableList<Note>

    @Delete
    suspend fun delete(note: Note)

    @Update
    suspend fun update(note: Note)
}
