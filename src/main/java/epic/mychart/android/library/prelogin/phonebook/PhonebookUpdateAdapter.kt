/*
 * Builds and binds the update for one Phonebook row. The entity's id fills both the SET id and the
 * WHERE id placeholders, so the matched row keeps its id while url and lastUpdated are
 * overwritten. A null lastUpdated is written as SQL NULL.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PhonebookUpdateAdapter(
    db: RoomDatabase
) : EntityDeletionOrUpdateAdapter<Phonebook>(db) {
    override fun createQuery(): String = "UPDATE OR REPLACE `Phonebook` SET `id` = ?,`url` = ?,`lastUpdated` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: Phonebook) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.url)
        if (entity.lastUpdated == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.lastUpdated)
        }
        statement.bindLong(4, entity.id.toLong())
    }
}
