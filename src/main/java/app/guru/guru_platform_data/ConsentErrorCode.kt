package app.guru.guru_platform_data

import com.google.android.ump.FormError

/** The code a consent form's outcome crosses the channel as. */
class ConsentErrorCode {
    /**
     * Callers reach this extension through the companion, by import or with().
     */
    companion object {
        /** 0 when the form closed with no error, else the error's code (UMP's FormError.ErrorCode). */
        fun FormError?.toConsentErrorCode(): Int = this?.errorCode ?: 0
    }
}
