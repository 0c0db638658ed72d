package guru.core.analytics.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import guru.core.analytics.data.db.dao.EventDao
import guru.core.analytics.data.db.migrations.MIGRATIONS
import guru.core.analytics.data.db.model.EventEntity

/** The SDK's event store. Queries run off the main thread (Room refuses them there). */
@Database(entities = [EventEntity::class], version = 2)
abstract class GuruAnalyticsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao

    companion object {
        /**
         * Volatile, so a thread sees an instance set by another without taking the lock.
         */
        @Volatile
        private var instance: GuruAnalyticsDatabase? = null

        /** Opens the database once per process and returns it; later calls return the same one. */
        fun initialize(context: Context): GuruAnalyticsDatabase = instance ?: synchronized(this) {
            // Checked again under the lock, so two threads racing past the first check still open
            // one database; the application context keeps no activity alive.
            instance ?: Room.databaseBuilder(context.applicationContext, GuruAnalyticsDatabase::class.java, "guru_analytics.db")
                .addMigrations(*MIGRATIONS)
                .build()
                .also { instance = it }
        }
    }
}
