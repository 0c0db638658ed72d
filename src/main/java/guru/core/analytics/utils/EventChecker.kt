package guru.core.analytics.utils

/** Character rules for event names and user property keys. */
object EventChecker {
    fun isAlphabet(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

    /** Letters, digits and `_` are allowed (so `guru_anm` passes); true when anything else is there. */
    fun containsNonAlphaNumeric(s: String): Boolean = s.any { !isAlphabet(it) && it !in '0'..'9' && it != '_' }
}
