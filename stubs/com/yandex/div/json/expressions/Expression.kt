// Stand-in for DivKit (the layout renderer, not served here): only what DivValidator uses.
package com.yandex.div.json.expressions

/** Resolves the variables that expressions read; constants need none. */
interface ExpressionResolver

abstract class Expression<T : Any> {
    abstract fun evaluate(resolver: ExpressionResolver): T

    class ConstantExpression<T : Any>(private val value: T) : Expression<T>() {
        override fun evaluate(resolver: ExpressionResolver): T = value
    }
}
