package app.main.module.tool.note.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDao {
    /**
     * On a conflict the row is skipped and the returned row id is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNote(note: Note): Long

    /**
     * Non-null return type, so a missing id does not yield null here.
     */
    @Query("SELECT * FROM note WHERE id = :id")
    suspend fun queryNoteById(id : Int): Note

    /**
     * Splits pinned from unpinned notes; no ordering is applied.
     */
    @Query("SELECT * FROM note WHERE isTop = :isTop")
    suspend fun queryNotesByTop(isTop: Boolean): List<Note>

    @Delete
    suspend fun deleteNote(note: Note)

    @Update
    suspend fun updateNote(note: Note)
}
