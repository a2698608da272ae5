package app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 文件表
 */
@Entity(tableName = "file")
class Note {
    @PrimaryKey(autoGenerate = true)
    var id = 0
    var type = 0

    var level = 0
    var name = ""
    var paths = ""
    var createdAt = ""
    /**
     * Both Long columns are nullable but default to 0, so a new Note stores 0 rather than null
     * unless set.
     */
    var timestamp: Long? = 0
    var sortOrder: Long? = 0
    var childJson = ""
    var isFolder: Boolean = false
    var path = ""
    var cardType = ""
    var contentType = 0

    var isChecked: Boolean = false
    var isSelected: Boolean = false
}
