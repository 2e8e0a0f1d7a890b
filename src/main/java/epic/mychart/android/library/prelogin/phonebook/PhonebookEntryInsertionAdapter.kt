/*
 * Builds and binds the insert for one PhonebookEntry. The three fields fill the three placeholders
 * in column order, and INSERT OR REPLACE lets a clashing row be replaced rather than abort the
 * insert.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PhonebookEntryInsertionAdapter(
    db: RoomDatabase
) : EntityInsertionAdapter<PhonebookEntry>(db) {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `PhonebookEntry` (`phonebookId`,`orgId`,`webServerXml`) VALUES (?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: PhonebookEntry) {
        statement.bindLong(1, entity.phonebookId.toLong())
        statement.bindString(2, entity.orgId)
        statement.bindString(3, entity.webServerXml)
    }
}
