package com.yandex.div.core.view2

import com.yandex.div.core.dagger.DivScope
import com.yandex.div.internal.Assert
import com.yandex.div.internal.core.DivVisitor
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.Div
import com.yandex.div2.DivSize
import javax.inject.Inject

/**
 * Checks that a div can be laid out; only grids are actually validated.
 */
@DivScope
internal open class DivValidator @Inject internal constructor() : DivVisitor<Boolean>() {

    fun validate(div: Div, resolver: ExpressionResolver): Boolean = visit(div, resolver)

    override fun defaultVisit(data: Div, resolver: ExpressionResolver) = true

    /**
     * Places items row by row. heights[i] is how many rows column i stays occupied. Each item
     * takes the leftmost least-occupied column after all columns advance by that minimum. Example:
     * 2 columns, rowSpan 2 item, then 1x1 item gives [2,1], and the uneven end fails.
     */
    override fun visit(data: Div.Grid, resolver: ExpressionResolver) = data.value.run {
        val columnCount = columnCount.evaluate(resolver).toIntSafely()
        val heights = IntArray(columnCount)
        var matchParentWidthCount = 0
        var matchParentHeightCount = 0
        for (item in items) {
            val minHeight = heights.minOrNull() ?: 0
            var column = heights.indexOf(minHeight)
            for (i in heights.indices) {
                heights[i] = (heights[i] - minHeight).coerceAtLeast(0)
            }
            val itemBase = item.value()
            val columnSpan = itemBase.columnSpan?.evaluate(resolver)?.toIntSafely() ?: 1
            val rowSpan = itemBase.rowSpan?.evaluate(resolver)?.toIntSafely() ?: 1
            val columnEnd = column + columnSpan
            if (columnEnd > columnCount) return false
            while (column < columnEnd) {
                // A column still held by an earlier row span means overlap.
                if (heights[column++] > 0) return false
                heights[column - 1] = rowSpan
            }
            if (itemBase.width is DivSize.MatchParent) matchParentWidthCount++
            if (itemBase.height is DivSize.MatchParent) matchParentHeightCount++
        }
        // With no items both counts equal the size, so a wrap_content grid fails.
        if (width is DivSize.WrapContent && matchParentWidthCount == items.size) return false
        if (height is DivSize.WrapContent && matchParentHeightCount == items.size) return false
        for (i in heights.indices) {
            if (heights[i] != heights.first()) return false
        }
        true
    }

    // Values out of Int range are clamped to Int bounds and reported as an assertion failure
    private fun Long.toIntSafely(): Int {
        // A value fits in Int when bits 31 to 63 match, so this shift gives 0 or -1. For example,
        // 2^31 shifted gives 1, which clamps to Int.MAX_VALUE.
        val sign = this shr 31
        return if (sign == 0L || sign == -1L) {
            toInt()
        } else {
            if (Assert.isEnabled()) {
                Assert.fail("Unable convert '$this' to Int")
            }
            if (this > 0L) Int.MAX_VALUE else Int.MIN_VALUE
        }
    }
}
