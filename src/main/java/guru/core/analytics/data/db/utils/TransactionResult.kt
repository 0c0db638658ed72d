/*
 * Wraps a transaction outcome as an optional value, a behavior tag and an optional cause. The
 * companion factories build one result per behavior.
 */
package guru.core.analytics.data.db.utils

internal data class TransactionResult<T>(val value: T?,
                                         val behavior: ResultBehavior,
                                         val cause: Throwable? = null) {


    companion object {
        /**
         * Error results always carry a null value, and the cause may also be null.
         */
        fun <R> obtainErrorResult(cause: Throwable? = null): TransactionResult<R> {
            return TransactionResult(null, ResultBehavior.ERROR, cause)
        }


        fun <R> obtainIgnoreResult(): TransactionResult<R> {
            return TransactionResult(null, ResultBehavior.IGNORE, null)
        }


        /**
         * Only success results can carry a value.
         */
        fun <R> obtainSuccessResult(value: R? = null): TransactionResult<R> {
            return TransactionResult(value, ResultBehavior.SUCCESS, null)
        }
    }
}
