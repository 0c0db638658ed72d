// Stand-in for DivKit (the layout renderer, not served here): only what DivValidator uses.
package com.yandex.div2

import com.yandex.div.json.expressions.Expression

/** What every div has: its spans in a grid and its size. */
interface DivBase {
    val columnSpan: Expression<Long>?
    val rowSpan: Expression<Long>?
    val width: DivSize
    val height: DivSize
}

sealed class Div {
    abstract fun value(): DivBase

    class Grid(val value: DivGrid) : Div() {
        override fun value(): DivBase = value
    }
}

class DivGrid(
    val columnCount: Expression<Long>,
    val items: List<Div> = emptyList(),
    override val columnSpan: Expression<Long>? = null,
    override val rowSpan: Expression<Long>? = null,
    override val width: DivSize = DivSize.MatchParent,
    override val height: DivSize = DivSize.WrapContent,
) : DivBase

sealed class DivSize {
    object MatchParent : DivSize()
    object WrapContent : DivSize()
}
