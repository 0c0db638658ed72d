/*
 * Room migrations: the 1-to-2 step only logs, and the exported MIGRATIONS array is empty.
 */
package guru.core.analytics.data.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import timber.log.Timber

private val MIGRATION_1_TO_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Timber.d("migrate 1 to 2")
    }
}

val MIGRATIONS: Array<Migration> = arrayOf()
