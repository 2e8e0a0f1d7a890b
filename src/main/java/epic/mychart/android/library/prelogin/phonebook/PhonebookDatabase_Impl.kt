/*
 * Implements PhonebookDatabase for Room. createOpenHelper gives Room a delegate that creates both
 * tables, drops them on destructive migration, turns on foreign keys when opened and checks the
 * live schema against the expected one. The invalidation tracker watches the two tables,
 * clearAllTables empties them, and the two DAO objects are built lazily and reused.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import java.util.HashMap
import java.util.HashSet

class PhonebookDatabase_Impl : PhonebookDatabase() {
  /**
   * Built on first request and then reused for the life of this database object.
   */
  private val _phonebookEntryDao = lazy {
    PhonebookDaoImpl(this)
  }

  private val _phonebookDao = lazy {
    PhonebookEntryDaoImpl(this)
  }

  /**
   * Wraps the schema delegate below in a RoomOpenHelper and passes it to the configured SQLite
   * factory; the helper opens the named file and sends create, open and migrate events to the
   * delegate.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Version 1 must match the @Database version; a different stored version leads to migration
    // or, with destructive fallback, dropAllTables followed by createAllTables.
    val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
      public override fun createAllTables(db: SupportSQLiteDatabase): Unit {
        // The composite key lets an orgId appear once per phonebook; deleting a Phonebook row or
        // changing its id cascades to its entries.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PhonebookEntry` (`phonebookId` INTEGER NOT NULL, `orgId` TEXT NOT NULL, `webServerXml` TEXT NOT NULL, PRIMARY KEY(`orgId`, `phonebookId`), FOREIGN KEY(`phonebookId`) REFERENCES `Phonebook`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
        // Separate indexes serve lookups by phonebookId alone and by orgId alone, alongside the
        // composite key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_phonebookId` ON `PhonebookEntry` (`phonebookId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_orgId` ON `PhonebookEntry` (`orgId`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `Phonebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `lastUpdated` TEXT)")
        // A second row with an existing url conflicts instead of adding a duplicate phonebook.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Phonebook_url` ON `Phonebook` (`url`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // On later opens, Room compares this stored hash with the first hash passed to
        // RoomOpenHelper; a mismatch means the schema changed without a version bump.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1b5d16615349367f61bf1ab7bbcea55')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase): Unit {
        // Entries are dropped before Phonebook, the table they reference, and registered callbacks
        // are told afterwards.
        db.execSQL("DROP TABLE IF EXISTS `PhonebookEntry`")
        db.execSQL("DROP TABLE IF EXISTS `Phonebook`")
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase): Unit {
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase): Unit {
        mDatabase = db
        // SQLite leaves foreign keys off per connection, so without this the cascades on
        // PhonebookEntry would not run.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Lets observers of PhonebookEntry or Phonebook be told when those tables are written.
        internalInitInvalidationTracker(db)
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase): Unit {
        // Removes full-text-search sync triggers before a migration runs.
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase): Unit {
      }

      // Builds the expected shape of each table and compares it with what SQLite reports; the
      // first table that differs returns a failure holding both, and checking stops there.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsPhonebookEntry = HashMap<String, TableInfo.Column>(3)
        // The fourth argument is the column's place in the primary key, with 0 meaning none: orgId
        // is 1 and phonebookId is 2, matching PRIMARY KEY(orgId, phonebookId).
        _columnsPhonebookEntry.put("phonebookId", TableInfo.Column("phonebookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebookEntry.put("orgId", TableInfo.Column("orgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebookEntry.put("webServerXml", TableInfo.Column("webServerXml", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhonebookEntry = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysPhonebookEntry.add(TableInfo.ForeignKey("Phonebook", "CASCADE", "CASCADE", listOf("phonebookId"), listOf("id")))
        val _indicesPhonebookEntry = HashSet<TableInfo.Index>(2)
        _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_phonebookId", false, listOf("phonebookId"), listOf("ASC")))
        _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_orgId", false, listOf("orgId"), listOf("ASC")))
        val _infoPhonebookEntry = TableInfo("PhonebookEntry", _columnsPhonebookEntry, _foreignKeysPhonebookEntry, _indicesPhonebookEntry)
        val _existingPhonebookEntry = read(db, "PhonebookEntry")
        if (!_infoPhonebookEntry.equals(_existingPhonebookEntry)) {
          return RoomOpenHelper.ValidationResult(false, "PhonebookEntry(epic.mychart.android.library.prelogin.phonebook.PhonebookEntry).\n"
                  + " Expected:\n" + _infoPhonebookEntry + "\n"
                  + " Found:\n" + _existingPhonebookEntry)
        }
        val _columnsPhonebook = HashMap<String, TableInfo.Column>(3)
        // id is the only primary-key column, so it is 1; url and lastUpdated are 0, and
        // lastUpdated is the one nullable column.
        _columnsPhonebook.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebook.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebook.put("lastUpdated", TableInfo.Column("lastUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhonebook = HashSet<TableInfo.ForeignKey>(0)
        val _indicesPhonebook = HashSet<TableInfo.Index>(1)
        _indicesPhonebook.add(TableInfo.Index("index_Phonebook_url", true, listOf("url"), listOf("ASC")))
        val _infoPhonebook = TableInfo("Phonebook", _columnsPhonebook, _foreignKeysPhonebook, _indicesPhonebook)
        val _existingPhonebook = read(db, "Phonebook")
        if (!_infoPhonebook.equals(_existingPhonebook)) {
          return RoomOpenHelper.ValidationResult(false, "Phonebook(epic.mychart.android.library.prelogin.phonebook.Phonebook).\n"
                  + " Expected:\n" + _infoPhonebook + "\n"
                  + " Found:\n" + _existingPhonebook)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "a1b5d16615349367f61bf1ab7bbcea55", "bc28c76573f00328923a3db82b99ae9d")
    val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no full-text shadow tables or views, so both maps are empty and only the two named
    // tables are tracked.
    val _shadowTablesMap = HashMap<String, String>(0)
    val _viewTables = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PhonebookEntry","Phonebook")
  }

  public override fun clearAllTables() {
    // Blocking disk work, so calling this on the main thread throws.
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Foreign key checks wait until commit, so the delete order cannot fail midway; entries go
      // first, leaving cascades nothing to remove.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `PhonebookEntry`")
      _db.execSQL("DELETE FROM `Phonebook`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Once the transaction ends, a full write-ahead-log checkpoint copies logged pages into the
      // main file, and VACUUM, which SQLite refuses inside a transaction, runs only if no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // they were supplied when building.
    val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(PhonebookGroupApi::class.java, PhonebookEntryDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(PhonebookContactApi::class.java, PhonebookDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    // No auto-migration specs or auto-migrations are declared, so both methods return empty
    // collections.
    val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations = ArrayList<Migration>()
    return _autoMigrations
  }

  /**
   * Each call returns the same lazily built object.
   */
  public override fun phonebookEntryDao(): PhonebookContactApi = _phonebookEntryDao.value

  public override fun phonebookDao(): PhonebookGroupApi = _phonebookDao.value
}
