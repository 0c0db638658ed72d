// Stand-in for DivKit (the layout renderer, not served here): only what DivValidator uses.
package com.yandex.div.internal

/** Assertions of a debug build; this is a release build, so they are off. */
object Assert {
    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    fun fail(message: String) {
        throw AssertionError(message)
    }
}
