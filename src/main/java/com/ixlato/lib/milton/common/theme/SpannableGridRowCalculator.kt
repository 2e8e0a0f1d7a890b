/*
 * Lays out items that may span several columns and rows on a grid of fixed width, once, when the
 * object is built. Items are placed left to right, wrap to a new row when they do not fit, and
 * skip cells still covered by taller items above. The index of each row's first item and the total
 * row count are kept for later lookups.
 */
package com.ixlato.lib.milton.common.theme

import com.ixlato.lib.component.utils.DhUtils

/**
 * Provides calculations of the layout of columns and rows in a grid/list that has items which can span
 * more than one column and/or row.
 */
class SpannableGridRowCalculator(
    spans: List<GridViewSpan>,
    private val columns: Int,
) {
    var totalRows = 0
        private set
    /**
     * Entry r is the item index recorded as starting row r. Rows below a multi-row item get the
     * start of that item's row, not the index of the next item placed there.
     */
    private var firstChildPositionForRow: MutableList<Int> = ArrayList()
    private val spanList: MutableList<GridViewSpan>

    private val spannedRowCount: Int
        get() = firstChildPositionForRow.size

    /**
     * Returns whether the position is located in the top row.
     */
    fun isInTopRow(index: Int): Boolean {
        return if (DhUtils.isEmpty(firstChildPositionForRow)) {
            true
        } else {
            val topRowFirstItemPos = firstChildPositionForRow[0]
            val nextRowFirstItemPos = firstChildPositionForRow.firstOrNull { it > topRowFirstItemPos }
            if (nextRowFirstItemPos != null) {
                val topRowLastItemPos = nextRowFirstItemPos - 1
                DhUtils.isBetweenOrEquals(topRowFirstItemPos, topRowLastItemPos, index)
            } else {
                true
            }
        }
    }

    /**
     * Returns whether the position is the first item in a row.
     */
    fun isItemFirstInRow(index: Int): Boolean {
        val rowSize = firstChildPositionForRow.size
        for (i in 0 until rowSize) {
            if (firstChildPositionForRow[i] == index) return true
        }
        return false
    }

    private fun calculateCellPositions() {
        val itemCount = spanList.size
        firstChildPositionForRow = ArrayList()
        // put the first itemView view regardless, let calculate positions
        // to progress down.
        recordSpannedRowStartPosition(0, 0)
        // used number of cells for each column so far
        val rowBottomCell = IntArray(columns)
        // start with the first cell and progress down to the
        // next row when we have the column spans
        var rowIndex = 0
        // the X start, will move along calculating the view positions
        var cellXStart = 0
        var i = 0
        while (i < itemCount) {
            // get current GridViewItem
            var spanItem = spanList[i]
            // check if the column can fit into the columns of the
            // grid.  If it is larger than the grid, then truncate
            // it(override) to the full width of the grid
            if (spanItem.column ?: 1 > columns) {
                // override number of columns to span
                spanItem = CommonSpan(spanItem.row, columns)
                spanList[i] = spanItem
            }
            var fitNoColOverflow: Boolean
            // check if the item column will fit on to the current
            // row,  else move it to row below
            fitNoColOverflow = if ((spanItem.column ?: 1) + cellXStart > columns) {
                // Wrapping adds a row, but the record call does nothing if a multi-row item above
                // has already recorded this row.
                rowIndex++
                recordSpannedRowStartPosition(rowIndex, i)
                false
            } else {
                true
            }
            while (true) {
                if (!fitNoColOverflow) {
                    // move to the start of the new row and try again
                    cellXStart = 0
                    fitNoColOverflow = true
                    continue
                }
                // check current column at start row (could be at end)
                // to see if there is room
                if ((0 until (spanItem.column ?: 1)).any { rowBottomCell[cellXStart + it] > rowIndex }) {
                    // at max row for current x (could roll into a
                    // bigger x if there is room)
                    cellXStart++
                    // check if we have reached the end of the row
                    fitNoColOverflow = if ((spanItem.column ?: 1) + cellXStart > columns) {
                        // reset current x and +1 to current row
                        cellXStart = 0
                        rowIndex++
                        recordSpannedRowStartPosition(rowIndex, i)
                        false
                    } else {
                        true
                    }
                    continue
                }

                // we are not at max row for the current x cell,
                // store max (height) row for each item spanning columns
                // with this view
                for (c in 0 until (spanItem.column ?: 1)) {
                    // This stores the exclusive bottom: an item 2 rows tall placed at row 1 marks
                    // its columns with 3.
                    rowBottomCell[cellXStart + c] = rowIndex + (spanItem.row ?: 1)
                }
                if ((spanItem.row ?: 1) > 1) {
                    // store the spanning positions for position -> row  lookup
                    val firstPosInRow = getFirstPositionInSpannedRow(rowIndex)
                    for (y in 1 until (spanItem.row ?: 1)) {
                        recordSpannedRowStartPosition(rowIndex + y, firstPosInRow)
                    }
                }
                // next item,  increment to a new column space
                cellXStart += spanItem.column ?: 1
                break
            }
            i++
        }
        // Example with 2 columns and items A (1 wide, 2 tall) and B, C, D (each 1 by 1): A fills
        // column 0 on rows 0–1 and B takes column 1 on row 0. C wraps to row 1 and steps to column
        // 1, and D wraps to row 2. The bottoms end at 3 and 2, so totalRows is 3 and the row
        // starts are [0, 0, 3].
        totalRows = rowBottomCell[0]
        for (i in 1 until columns) {
            if (rowBottomCell[i] > totalRows) totalRows = rowBottomCell[i]
        }
    }

    /**
     * We store the row/positions that are spanned by the current row that can be retrieved
     * quickly during scroll when needed.
     */
    private fun recordSpannedRowStartPosition(rowIndex: Int, position: Int) {
        // A row is only added when it is not yet recorded, so the first position recorded for a
        // row wins. Rows arrive one at a time, so each new entry lands at index rowIndex.
        if (spannedRowCount < rowIndex + 1) {
            firstChildPositionForRow.add(position)
        }
    }

    private fun getFirstPositionInSpannedRow(rowIndex: Int): Int {
        return firstChildPositionForRow[rowIndex]
    }

    /**
     * Initializers and init blocks run in declaration order. This block comes last, so its fields
     * exist before calculateCellPositions writes them.
     */
    init {
        spanList = spans.toMutableList()
        // calculate the cell positions for reference when scrolling
        calculateCellPositions()
    }
}
