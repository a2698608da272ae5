/*
 * Keeps one Room database for the process, with two tables built from the Note and FileNote
 * entities and one DAO for each. getInstance builds the database on its first call from the
 * application context held by AppContextHolder, then returns that same object on every later call.
 * The @Synchronized lock makes concurrent first calls wait, so only one of them runs the builder.
 */
package com.solvolia.nskks.okskd.nosjs.dsoks

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.main.module.tool.note.db.Note
import app.main.module.tool.note.db.NoteDao
import app.data.local.db.Note as FileNote
import app.data.local.db.NoteDao as FileNoteDao
import com.skdkks.cnxnjs.pakss.AppContextHolder

@Database(
        entities = [Note::class, FileNote::class],
        version = 1,
        exportSchema = false
)
abstract class NoteDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    /** The document records (table "file"). */
    abstract fun fileDao(): FileNoteDao

    companion object {
        /**
         * Null until the first getInstance call, and only getInstance assigns it, so the built
         * database is never replaced.
         */
        private var instance: NoteDatabase? = null
        @Synchronized
        fun getInstance(): NoteDatabase {
            if (instance == null) {
                val context: Context = AppContextHolder.getAppContext()
                instance = Room.databaseBuilder(
                        context,
                        NoteDatabase::class.java,
                        "_APP_DATABASE_NOTE"
                )
                        .addCallback(object : RoomDatabase.Callback() {
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                            }
                        })
                        .build()
            }
            return instance!!
        }
    }
}
