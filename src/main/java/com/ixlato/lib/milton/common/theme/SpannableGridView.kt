/*
 * Lays out a list of span-aware items as a grid in Compose. SpannableGridView measures the
 * available width, derives a fixed column width and uses SpannableGridRowCalculator through
 * splitRows to break the data into rows. A row holding more items than there are columns is
 * regrouped by splitColumns into vertical stacks, which GridColumn draws side by side; any other
 * row is drawn by GridRow. Each cell is drawn by the caller's child lambda, which receives a
 * Modifier already sized for that cell, and dividers are placed between cells and after each row.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.pxToDp
import kotlin.math.roundToInt

@Composable
private fun <T : GridViewSpan> GridRow(
    row: List<T>,
    columnWidth: Dp,
    rowHeight: Dp,
    fillHangingSpans: Boolean,
    dividerSize: Dp,
    dividerColor: Color,
    child: @Composable (T, Modifier?) -> Unit
) {
    Row(
        modifier = Modifier.background(Color.Transparent),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        row.forEachIndexed { index, item ->
            val isLast = index == row.lastIndex
            Modifier
                .let {
                    if (fillHangingSpans) {
                        // Weight follows the column span, so items share the row width in
                        // proportion to their spans: a span of 2 next to a span of 1 gets two
                        // thirds. A null span counts as 1.
                        it.weight(weight = item.column?.toFloat() ?: 1F, fill = true)
                    } else {
                        it.width(columnWidth)
                    }
                }
                .height(rowHeight * (item.row ?: 1))
                .let { child(item, it) }
            // Dividers go only between cells, never after the last one, and a zero size draws
            // none.
            if (!isLast && dividerSize > CommonSize.zero) {
                DividerVertical(dividerSize, dividerColor)
            }
        }
    }
}

@Composable
private fun <T : GridViewSpan> GridColumn(
    column: List<T>,
    columnWidth: Dp,
    rowHeight: Dp,
    dividerSize: Dp,
    dividerColor: Color,
    child: @Composable (T, Modifier?) -> Unit
) {
    Column(
        modifier = Modifier.background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        column.forEachIndexed { index, item ->
            val isLast = index == column.lastIndex
            // Base cell height is the row height times the row span, with a null span counted as
            // 1.
            val modifier = rowHeight * (item.row ?: 1)
            // the last cell also takes up the divider space scaled by its row span
            Modifier
                .width(columnWidth)
                .height(if (isLast) modifier + (dividerSize * (item.row ?: 1)) else modifier)
                .let { child(item, it) }
            // Only the cells above the last one are followed by a horizontal divider.
            if (!isLast && dividerSize > CommonSize.zero) {
                DividerHorizontal(dividerSize, dividerColor)
            }
        }
    }
}

// splits a data list into rows, starting a new row wherever the row calculator
// reports an item as the first in its row
private fun <T : GridViewSpan> List<T>.splitRows(
    rowCalculator: SpannableGridRowCalculator
): List<List<T>> {
    val rows = arrayListOf<List<T>>()
    // The current row starts as null, so items that come before the first index the calculator
    // marks as first-in-row are not added to any row.
    var row: ArrayList<T>? = null
    forEachIndexed { index, item ->
        if (rowCalculator.isItemFirstInRow(index)) {
            // Reaching a new first-in-row item closes the previous row before a fresh one is
            // started.
            row?.let { rows.add(it) }
            row = arrayListOf()
        }
        row?.add(item)
    }
    // The trailing row is added here; an empty data list yields an empty result.
    row?.let { rows.add(it) }
    return rows
}

// splits a row list of Spannables into a list of columns. It respects rowSpan:
// each column holds consecutive spannables that are not rowSpan>1, or a single
// cell that is rowSpan>1
private fun <T : GridViewSpan> List<T>.splitColumns(): List<List<T>> {
    val columns = arrayListOf<List<T>>()
    var column: ArrayList<T>? = null
    forEach { item ->
        val rowSpan = item.row
        // With row spans [1, 1, 2, 1], the items are grouped into the columns [a, b], [c], [d].
        if (rowSpan != null && rowSpan > 1) {
            column?.let { columns.add(it) }
            columns.add(arrayListOf(item))
            // Resetting to null makes the next span-1 item start a fresh column, not join one from
            // before the tall cell.
            column = null
        } else {
            column = (column ?: arrayListOf()).apply { add(item) }
        }
    }
    column?.let { columns.add(it) }
    return columns
}


@Composable
fun <T : GridViewSpan> SpannableGridView(
    modifier: Modifier,
    dataList: List<T>,
    columns: Int,
    contentPadding: CommonPadding? = null,
    rowSpanHeight: Dp,
    fillHangingSpans: Boolean = false,
    dividerSizeVertical: Dp = 0.dp,
    dividerColorVertical: Color = Color.Transparent,
    dividerSizeHorizontal: Dp = 0.dp,
    dividerColorHorizontal: Color = Color.Transparent,
    child: @Composable (T, Modifier?) -> Unit
) {
    // When the view reports a width of 0, the configuration's screen width in dp is used.
    // Otherwise the view's pixel width is converted with pxToDp and rounded.
    val widthDp =
        LocalView.current.width.let {
            if (it == 0) {
                LocalConfiguration.current.screenWidthDp
            } else {
                pxToDp(LocalView.current.width).value.roundToInt()
            }
        }
    val rowCalculator = SpannableGridRowCalculator(data = dataList, columns = columns)
    // This is integer division, so any remainder is dropped: a width of 360, padding of 16 + 16
    // and 3 columns give 328 / 3 = 109 dp.
    val columnWidth =
        ((widthDp - (contentPadding?.let { (it.start ?: 0) + (it.end ?: 0) } ?: 0)) / columns)
            .dp

    modifier
        .commonPadding(contentPadding)
        .background(Color.Transparent)
        .run {
            Column(
                modifier = this,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                dataList.splitRows(rowCalculator).forEach { row ->
                    if (row.size > columns) {
                        Row(
                            Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            val columnList = row.splitColumns()
                            columnList.forEachIndexed { index, item ->
                                val isLast = index == columnList.lastIndex
                                GridColumn(
                                    item,
                                    columnWidth - dividerSizeHorizontal / 2,
                                    rowSpanHeight,
                                    dividerSizeHorizontal,
                                    dividerColorHorizontal,
                                    child
                                )
                                if (!isLast && dividerSizeVertical > CommonSize.zero) {
                                    DividerVertical(dividerSizeVertical, dividerColorVertical)
                                }
                            }
                        }
                    } else {
                        GridRow(
                            row,
                            columnWidth - dividerSizeHorizontal / 2,
                            rowSpanHeight,
                            fillHangingSpans,
                            dividerSizeVertical,
                            dividerColorVertical,
                            child
                        )
                    }
                    // A horizontal divider follows every row, including the last one, whenever its
                    // size is above zero.
                    if (dividerSizeHorizontal > CommonSize.zero) {
                        DividerHorizontal(dividerSizeHorizontal, dividerColorHorizontal)
                    }
                }
            }
        }
}

@Composable
private fun DividerHorizontal(height: Dp, color: Color) {
    // fillMaxWidth stretches the divider across the whole width of its parent Column.
    Box(
        Modifier
            .height(height)
            .fillMaxWidth()
            .background(color)
    )
}

@Composable
private fun DividerVertical(width: Dp, color: Color) {
    // fillMaxHeight makes the divider span the full height of the Row it sits in.
    Box(
        Modifier
            .width(width)
            .fillMaxHeight()
            .background(color)
    )
}
