/*
 * Runs the Room statements behind PhonebookGroupApi against the PhonebookEntry table. saveGroup
 * writes one entry through the insertion adapter inside its own transaction, and getGroup reads
 * every entry for one phonebook id. Both calls go through CoroutinesRoom.execute, so they suspend
 * instead of blocking the caller. The read returns its pooled query object once the cursor is
 * closed.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.concurrent.Callable

/**
 * The Data Access Object for the [PhonebookEntry] class.
 */
internal class PhonebookEntryDaoImpl(
    private val __db: RoomDatabase
) : PhonebookGroupApi {
    /**
     * Created once and reused; because it uses INSERT OR REPLACE, an entry that clashes with an
     * existing row on a unique key replaces that row instead of failing.
     */
    private val __insertionAdapterOfCommuniqueEntity = PhonebookEntryInsertionAdapter(__db)

    override suspend fun saveGroup(entry: PhonebookEntry): Unit = CoroutinesRoom.execute(__db, true,
        Callable<Unit> {
            __db.beginTransaction()
            try {
                __insertionAdapterOfCommuniqueEntity.insert(entry)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        })

    /**
     * Returns an empty list when no entry has this phonebookId. Rows come back in whatever order
     * SQLite yields them, because the query has no ORDER BY.
     */
    override suspend fun getGroup(phonebookId: Int): List<PhonebookEntry> {
        val _sql: String = "SELECT * FROM PhonebookEntry WHERE phonebookId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, phonebookId.toLong())
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, Callable<List<PhonebookEntry>> {
            val _cursor: Cursor = query(__db, _statement, false, null)
            try {
                // Columns are found by name once, before the loop; a missing column throws here
                // instead of reading from the wrong index.
                val _cursorIndexOfPhonebookId: Int = getColumnIndexOrThrow(_cursor, "phonebookId")
                val _cursorIndexOfOrgId: Int = getColumnIndexOrThrow(_cursor, "orgId")
                val _cursorIndexOfWebServerXml: Int = getColumnIndexOrThrow(_cursor, "webServerXml")
                // Capacity is preset to the cursor's row count, so the list never has to grow
                // while it fills.
                val _result: MutableList<PhonebookEntry> = ArrayList<PhonebookEntry>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: PhonebookEntry
                    val _tmpPhonebookId: Int
                    _tmpPhonebookId = _cursor.getInt(_cursorIndexOfPhonebookId)
                    val _tmpOrgId: String
                    _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId)
                    val _tmpWebServerXml: String
                    _tmpWebServerXml = _cursor.getString(_cursorIndexOfWebServerXml)
                    _item = PhonebookEntry(_tmpPhonebookId,_tmpOrgId,_tmpWebServerXml)
                    _result.add(_item)
                }
                return@Callable _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        })
    }

    public companion object {
        /**
         * Empty because this DAO needs no Room type converters.
         */
        public fun getRequiredConverters(): List<Class<*>> = listOf()
    }
}
