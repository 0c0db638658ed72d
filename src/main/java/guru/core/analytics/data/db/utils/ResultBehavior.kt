/*
 * The three outcomes a transaction result can report: success, ignored, or error.
 */
package guru.core.analytics.data.db.utils

internal enum class ResultBehavior {
    SUCCESS,
    IGNORE,
    ERROR
}
