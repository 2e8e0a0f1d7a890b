/*
 * Declares a Room database with PhonebookEntry and Phonebook tables at schema version 1, and
 * getDatabase hands out one shared instance per process.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PhonebookEntry::class, Phonebook::class], version = 1)
abstract class PhonebookDatabase: RoomDatabase() {
    abstract fun phonebookEntryDao(): PhonebookContactApi
    abstract fun phonebookDao(): PhonebookGroupApi

    companion object {
        @Volatile
        private var instance: PhonebookDatabase? = null

        fun getDatabase(application: Application): PhonebookDatabase {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside the lock keeps two threads from each building a database.
            return instance ?: synchronized(this) {
                // On a version change with no migration, the tables are dropped and recreated,
                // losing stored rows.
                instance ?: Room.databaseBuilder(
                    application,
                    PhonebookDatabase::class.java,
                    "MyChart-Phonebook-Database"
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
