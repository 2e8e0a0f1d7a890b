/*
 * Runs the Room statements behind PhonebookContactApi against the Phonebook table: one insert, one
 * update and one delete by id, each inside its own transaction, plus two lookups that each return
 * a single value. Writes go through adapter and statement objects built once from the shared
 * database and reused on every call. Each suspending call hands its work to
 * CoroutinesRoom.execute, so it runs on Room's executor rather than blocking the caller. Reads
 * borrow a pooled query, bind the one argument, look only at the first row, and return the query
 * to the pool in a finally block.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/**
 * The Data Access Object for the [Phonebook] class.
 */
internal class PhonebookDaoImpl(
    private val __db: RoomDatabase
) : PhonebookContactApi {
    /**
     * Built once per DAO and reused for every insert; its statement sends an id of 0 as NULL
     * through nullif.
     */
    private val __insertionAdapterOfPhonebook = PhonebookInsertionAdapter(__db)

    private val __updateAdapterOfPhonebook = PhonebookUpdateAdapter(__db)

    private val __preparedStmtOfDeletePhonebookById: SharedSQLiteStatement = PhonebookDeleteStatement(__db)

    /**
     * Returns the row id SQLite assigns to the new row. A conflict makes INSERT OR ABORT throw,
     * setTransactionSuccessful is then skipped, and endTransaction rolls the insert back.
     */
    override suspend fun addContact(phonebook: Phonebook): Long = CoroutinesRoom.execute(__db, true,
        Callable<Long> {
            __db.beginTransaction()
            try {
                val _result: Long = __insertionAdapterOfPhonebook.insertAndReturnId(phonebook)
                __db.setTransactionSuccessful()
                return@Callable _result
            } finally {
                __db.endTransaction()
            }
        })

    /**
     * Overwrites url and lastUpdated on the row whose id equals phonebook.id; if no row has that
     * id, nothing changes and no error is raised.
     */
    override suspend fun updateContact(phonebook: Phonebook): Unit = CoroutinesRoom.execute(__db, true,
        Callable<Unit> {
            __db.beginTransaction()
            try {
                __updateAdapterOfPhonebook.handle(phonebook)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        })

    override suspend fun deleteContact(id: Int): Unit = CoroutinesRoom.execute(__db, true,
        Callable<Unit> {
            // The shared statement is bound before the transaction opens and released in the outer
            // finally, after endTransaction, so it goes back for reuse even if the delete throws.
            val _stmt: SupportSQLiteStatement = __preparedStmtOfDeletePhonebookById.acquire()
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, id.toLong())
            try {
                __db.beginTransaction()
                try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                } finally {
                    __db.endTransaction()
                }
            } finally {
                __preparedStmtOfDeletePhonebookById.release(_stmt)
            }
        })

    /**
     * Yields null both when no row has this id and when that row's lastUpdated is NULL, so the
     * result alone cannot tell the two cases apart.
     */
    override suspend fun getContact(id: Int): String? {
        val _sql: String = "SELECT lastUpdated FROM Phonebook WHERE id = ? COLLATE NOCASE"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, id.toLong())
        // Handed to execute so that cancelling the calling coroutine can also cancel the running
        // query.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, Callable<String?> {
            val _cursor: Cursor = query(__db, _statement, false, null)
            try {
                val _result: String?
                if (_cursor.moveToFirst()) {
                    if (_cursor.isNull(0)) {
                        _result = null
                    } else {
                        _result = _cursor.getString(0)
                    }
                } else {
                    _result = null
                }
                return@Callable _result
            } finally {
                _cursor.close()
                // Returns the pooled query object, so it must not be used after this point.
                _statement.release()
            }
        })
    }

    override suspend fun searchContacts(url: String): Int? {
        val _sql: String = "SELECT id FROM Phonebook WHERE url = ? COLLATE NOCASE"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindString(_argIndex, url)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, Callable<Int?> {
            val _cursor: Cursor = query(__db, _statement, false, null)
            try {
                val _result: Int?
                if (_cursor.moveToFirst()) {
                    if (_cursor.isNull(0)) {
                        _result = null
                    } else {
                        _result = _cursor.getInt(0)
                    }
                } else {
                    _result = null
                }
                return@Callable _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        })
    }

    /**
     * Room reads this list; it is empty because these queries need no type converters.
     */
    public companion object {
        public fun getRequiredConverters(): List<Class<*>> = listOf()
    }
}
