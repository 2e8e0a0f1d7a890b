/*
 * Builds and binds the insert for one Phonebook row. An id of 0 is sent as NULL through nullif,
 * which lets SQLite assign the id if id is an integer primary key. Any other id, such as 5, is
 * stored as given, and a null lastUpdated is bound as SQL NULL.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PhonebookInsertionAdapter(
    db: RoomDatabase
) : EntityInsertionAdapter<Phonebook>(db) {
    override fun createQuery(): String = "INSERT OR ABORT INTO `Phonebook` (`id`,`url`,`lastUpdated`) VALUES (nullif(?, 0),?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: Phonebook) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.url)
        if (entity.lastUpdated == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.lastUpdated)
        }
    }
}
