package guru.core.analytics.log

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import timber.log.Timber

/**
 * A Timber tree that keeps the log in files, one a day, under the app's files folder; [zipLogs]
 * packs them. Without [debug] only INFO and above are kept.
 */
class PersistentTree(private val context: Context, private val debug: Boolean = false) : Timber.Tree() {
    private val dir get() = File(context.filesDir, "guru_analytics_logs")

    override fun isLoggable(tag: String?, priority: Int) = debug || priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val now = Date()
        // Log.VERBOSE is 2, so VERBOSE maps to 'V' and ASSERT (7) to 'A'; any other value to '?'.
        val level = "VDIWEA".getOrElse(priority - Log.VERBOSE) { '?' }
        val line = "${format("yyyy-MM-dd HH:mm:ss.SSS", now)} $level/${tag ?: "-"}: $message\n"
        // A class-wide lock, so several trees don't interleave lines or write while a zip reads.
        synchronized(PersistentTree::class.java) {
            dir.mkdirs()
            File(dir, "${format("yyyyMMdd", now)}.log").appendText(line)
        }
    }

    /** A zip of the log files in the cache folder, or null when there is no log. */
    fun zipLogs(): File? {
        // The yyyyMMdd names sort by day.
        val logs = dir.listFiles { file -> file.name.endsWith(".log") }?.sortedBy { it.name }
        if (logs.isNullOrEmpty()) return null
        // The same zip file is overwritten on each call.
        val zip = File(context.cacheDir, "guru_analytics_logs.zip")
        synchronized(PersistentTree::class.java) {
            ZipOutputStream(zip.outputStream()).use { out ->
                logs.forEach { log ->
                    out.putNextEntry(ZipEntry(log.name))
                    log.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
        }
        return zip
    }

    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.US).format(date)
}
