/*
 * A LazyColumn whose rows can be dragged into a new order: a long press on a row picks it up while
 * isDragEnabled says so, the row follows the finger, and each time its middle passes over another
 * row onMove(fromIndex, toIndex) is called so the caller can move the item in its list. The
 * content gets itemModifier(index), which each row applies so that the picked-up row is drawn
 * above the others at the finger's offset.
 */
package com.ixlato.lib.milton.compose.reorderable

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex

@Composable
fun ReorderableLazyColumn(
    modifier: Modifier = Modifier,
    isDragEnabled: () -> Boolean = { true },
    onMove: (fromIndex: Int, toIndex: Int) -> Unit,
    content: LazyListScope.(itemModifier: @Composable (Int) -> Modifier) -> Unit,
) {
    val listState = rememberLazyListState()
    var draggedIndex by remember { mutableStateOf<Int?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val currentOnMove by rememberUpdatedState(onMove)
    val currentIsDragEnabled by rememberUpdatedState(isDragEnabled)

    fun LazyListItemInfo.contains(y: Float) = y >= offset && y < offset + size

    val itemModifier: @Composable (Int) -> Modifier = { index ->
        val dragging = draggedIndex == index
        Modifier
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer { translationY = if (dragging) dragOffset else 0f }
    }

    LazyColumn(
        modifier = modifier.pointerInput(Unit) {
            detectDragGesturesAfterLongPress(
                onDragStart = { start ->
                    if (currentIsDragEnabled()) {
                        draggedIndex = listState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.contains(start.y) }?.index
                        dragOffset = 0f
                    }
                },
                onDrag = { change, amount ->
                    val from = draggedIndex ?: return@detectDragGesturesAfterLongPress
                    change.consume()
                    dragOffset += amount.y
                    val items = listState.layoutInfo.visibleItemsInfo
                    val current = items.firstOrNull { it.index == from }
                        ?: return@detectDragGesturesAfterLongPress
                    val middle = current.offset + dragOffset + current.size / 2f
                    val target = items.firstOrNull { it.index != from && it.contains(middle) }
                    if (target != null) {
                        currentOnMove(from, target.index)
                        // The row now sits in the target's slot; keep it under the finger.
                        dragOffset += current.offset - target.offset
                        draggedIndex = target.index
                    }
                },
                onDragEnd = {
                    draggedIndex = null
                    dragOffset = 0f
                },
                onDragCancel = {
                    draggedIndex = null
                    dragOffset = 0f
                },
            )
        },
        state = listState,
    ) {
        content(itemModifier)
    }
}
