/*
 * Room entity for the note table; Room assigns id on insert while it is 0.
 */
package app.main.module.tool.note.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note")
class Note {
    var isTop: Boolean = false
    @PrimaryKey(autoGenerate = true) var id: Int = 0
    var title: String = ""
    var content: String = ""
    var time: String = ""
}
