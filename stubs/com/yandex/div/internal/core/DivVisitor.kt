// Stand-in for DivKit (the layout renderer, not served here): only what DivValidator uses.
package com.yandex.div.internal.core

import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.Div

/** Dispatches a div to the visit of its kind; kinds without one go to defaultVisit. */
abstract class DivVisitor<T> {

    fun visit(div: Div, resolver: ExpressionResolver): T = when (div) {
        is Div.Grid -> visit(div, resolver)
    }

    protected abstract fun defaultVisit(data: Div, resolver: ExpressionResolver): T

    protected open fun visit(data: Div.Grid, resolver: ExpressionResolver): T = defaultVisit(data, resolver)
}
