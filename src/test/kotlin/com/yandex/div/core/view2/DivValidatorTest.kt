/*
 * Checks DivValidator's grid rules using constant expressions. Items must fill whole rows without
 * overlapping and without spanning past the column count, and a wrap-content grid may not hold
 * match-parent items.
 */
package com.yandex.div.core.view2

import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.Div
import com.yandex.div2.DivGrid
import com.yandex.div2.DivSize
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DivValidatorTest {
    private val resolver = object : ExpressionResolver {}

    private fun long(value: Long) = Expression.ConstantExpression(value)

    /**
     * Each item is itself a one-column grid, used only for its spans and width.
     */
    private fun item(columnSpan: Long = 1, rowSpan: Long = 1, width: DivSize = DivSize.WrapContent) =
        Div.Grid(DivGrid(long(1), columnSpan = long(columnSpan), rowSpan = long(rowSpan), width = width))

    private fun grid(columns: Long, vararg items: Div, width: DivSize = DivSize.MatchParent) =
        Div.Grid(DivGrid(long(columns), items.toList(), width = width))

    private fun valid(div: Div) = DivValidator().validate(div, resolver)

    @Test
    fun evenGridPasses() {
        // With two columns, the rowSpan 2 item fills column 0 of both rows and the other two fill
        // column 1 of rows 0 and 1; with three columns, the span-2 item and one item fill row 0
        // and three items fill row 1.
        assertTrue(valid(grid(2, item(rowSpan = 2), item(), item())))
        assertTrue(valid(grid(3, item(columnSpan = 2), item(), item(), item(), item())))
    }

    @Test
    fun overlapUnevenEndAndSpanPastColumnsFail() {
        // The third item starts in column 0 while the row span still holds it, and spans into column 1.
        assertFalse(valid(grid(2, item(rowSpan = 2), item(), item(columnSpan = 2))))
        // Column 1 of the second row stays empty, so the grid ends unevenly.
        assertFalse(valid(grid(2, item(rowSpan = 2), item())))
        // A span of three cannot fit in two columns.
        assertFalse(valid(grid(2, item(columnSpan = 3))))
    }

    @Test
    fun wrapContentGridOfMatchParentItemsFails() {
        val items = arrayOf<Div>(item(width = DivSize.MatchParent), item(width = DivSize.MatchParent))
        assertFalse(valid(grid(2, *items, width = DivSize.WrapContent)))
        assertTrue(valid(grid(2, *items)))
    }
}
