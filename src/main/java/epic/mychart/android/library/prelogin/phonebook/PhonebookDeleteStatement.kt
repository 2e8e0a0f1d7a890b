/*
 * Supplies the reusable DELETE statement that removes the Phonebook row whose id is bound as its
 * only parameter.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class PhonebookDeleteStatement(
    db: RoomDatabase
) : SharedSQLiteStatement(db) {
    public override fun createQuery(): String {
        val _query: String = "DELETE FROM Phonebook WHERE id = ? COLLATE NOCASE"
        return _query
    }
}
