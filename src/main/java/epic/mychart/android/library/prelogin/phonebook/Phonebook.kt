package epic.mychart.android.library.prelogin.phonebook

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique url index means inserting a second phonebook with the same url conflicts rather than
 * adding a row.
 */
@Entity(indices = [Index("url", unique = true)])
data class Phonebook(
  @PrimaryKey(autoGenerate = true) val id: Int = 0,
  @ColumnInfo(name = "url") val url: String,
  @ColumnInfo(name = "lastUpdated") val lastUpdated: String?
)
