/*
 * Room DAO with suspend functions that insert, update and delete Note rows, and read either every
 * row of the file table or a single row by id.
 */
package app.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDao {

    /**
     * A row whose primary key already exists is skipped, and -1 is returned instead of a new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(note: Note): Long

    @Update
    suspend fun update(note: Note)

    @Delete
    suspend fun delete(note: Note)

    @Query("SELECT * FROM file")
    suspend fun getAll(): List<Note>

    @Query("SELECT * FROM file WHERE id = :id")
    suspend fun getById(id: Int): Note?


}
