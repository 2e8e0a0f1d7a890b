/*
 * Renders an editor in which the user moves items between an enabled list and a disabled list,
 * reorders the enabled list, and applies the result. PageArrangementEditorView collects the view
 * model's state stream and, for ViewData only, passes the lists, the apply-button flag and the
 * view model's callbacks into the style's toCompose extension. That extension stacks two
 * SectionViews, enabled above disabled, and places an apply button at the bottom; each SectionView
 * draws its rows with ItemView. The view keeps no list state of its own: every change goes back
 * through the callbacks, and the rows shown always come from the latest emitted state.
 */
package com.ixlato.lib.pagebuilder.ui.arrangementeditor

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.filter.CommonFilterSelectHeaderView
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.reorderable.ReorderableLazyColumn
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle

/**
 * The same padding is used for section headers, rows and the apply button, so their content lines
 * up at the same horizontal inset.
 */
private val listItemPadding = CommonSize.large

/**
 * The title has no bottom padding and the description has no top padding, so the two read as one
 * padded header block.
 */
private val sectionTitlePaddingValues = PaddingValues(start = listItemPadding, top = listItemPadding, end = listItemPadding)

private val sectionDescriptionPaddingValues = PaddingValues(start = listItemPadding, end = listItemPadding, bottom = listItemPadding)

@Composable
fun PageArrangementEditorView(viewModel: PageArrangementEditorViewModel) {
    // Until the stream emits, the state is null and falls into the else branch, so nothing is
    // drawn.
    val state = viewModel.stateObservable.subscribeAsState(null).value
    when (state) {
        is PageArrangementEditorViewModel.State.ViewData -> {
            // Only ViewData draws content; DismissDialog and the initial null state render nothing
            // in this composable.
            state.style.toCompose(
                enabledItems = state.enabledItems,
                disabledItems = state.disabledItems,
                onItemDisabled = viewModel::onItemDisabled,
                onItemEnabled = viewModel::onItemEnabled,
                onEnabledItemsRearranged = viewModel::onEnabledItemsRearranged,
                isApplyButtonEnabled = state.isApplyButtonEnabled,
                onApplyClick = viewModel::onApplyClick
            )
        }
        is PageArrangementEditorViewModel.State.DismissDialog -> {
        }
        else -> {
        }
    }
}

@Composable
fun PageArrangementEditorStyle.toCompose(
    modifier: Modifier = Modifier,
    enabledItems: List<PageArrangementEditorStyle.Item>,
    disabledItems: List<PageArrangementEditorStyle.Item>,
    onItemDisabled: (PageArrangementEditorStyle.Item) -> Unit,
    onItemEnabled: (PageArrangementEditorStyle.Item) -> Unit,
    onEnabledItemsRearranged: (Int, Int) -> Unit,
    isApplyButtonEnabled: Boolean,
    onApplyClick: () -> Unit
) {
    // Only the top corners keep the large shape's rounding, because both bottom corners are set to
    // zero size.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.large.copy(
            bottomStart = CornerSize(CommonSize.zero),
            bottomEnd = CornerSize(CommonSize.zero)
        )
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In the enabled section, tapping an item's icon calls onItemDisabled. This is the
            // only section with dragging turned on, and it reports each move as a (from, to) index
            // pair to onEnabledItemsRearranged.
            SectionView(
                areEnabledItems = true,
                title = enabledSection?.title,
                description = enabledSection?.description,
                showDivider = true,
                itemStyle = itemStyle,
                sectionItems = enabledItems,
                onItemRemoved = onItemDisabled,
                enableRearrangeItems = true,
                onItemsRearranged = onEnabledItemsRearranged
            )
            Spacer(modifier = Modifier.height(CommonSize.large))
            // The disabled section relies on the defaults, so it has no divider and no dragging,
            // and tapping an icon calls onItemEnabled.
            SectionView(
                areEnabledItems = false,
                title = disabledSection?.title,
                description = disabledSection?.description,
                itemStyle = itemStyle,
                sectionItems = disabledItems,
                onItemRemoved = onItemEnabled
            )
            // The weighted spacer takes whatever height is left and pushes the apply button to the
            // bottom of the column.
            Spacer(modifier = Modifier.weight(1f))
            // When applyButton is null, no button is drawn. The click lambda is remembered with
            // onApplyClick as its key, so the button receives the same instance on every
            // recomposition as long as the callback does not change.
            applyButton?.toComposeIgnoreAction(
                modifier = Modifier
                    .padding(listItemPadding)
                    .fillMaxWidth(),
                enabled = isApplyButtonEnabled,
                onClick = remember(onApplyClick) { { onApplyClick() } }
            )
        }
    }
}

@Composable
private fun SectionView(
    areEnabledItems: Boolean,
    title: CommonText?,
    description: CommonText?,
    showDivider: Boolean = false,
    itemStyle: PageArrangementEditorStyle.ItemStyle?,
    sectionItems: List<PageArrangementEditorStyle.Item>,
    onItemRemoved: (PageArrangementEditorStyle.Item) -> Unit,
    enableRearrangeItems: Boolean = false,
    onItemsRearranged: (Int, Int) -> Unit = { _, _ -> }
) {
    // A null title or description is skipped and leaves no padding behind.
    title?.toCompose(
        modifier = Modifier.padding(sectionTitlePaddingValues)
    )
    description?.toCompose(
        modifier = Modifier.padding(sectionDescriptionPaddingValues)
    )
    if (showDivider) {
        CommonFilterSelectHeaderView(Modifier, null, true)
    }
    // If itemStyle is null, the list has no rows even when sectionItems is not empty.
    // itemModifier(index) supplies each row's modifier from the reorderable column, and the drag
    // flag is passed as a remembered lambda keyed on its value.
    ReorderableLazyColumn(
        modifier = Modifier.animateContentSize(),
        isDragEnabled = remember(enableRearrangeItems) { { enableRearrangeItems } },
        onMove = onItemsRearranged
    ) { itemModifier ->
        itemStyle?.let { style ->
            itemsIndexed(sectionItems) { index, item ->
                ItemView(
                    modifier = itemModifier(index),
                    itemStyle = style,
                    displayText = item.display.orEmpty(),
                    isEnabled = areEnabledItems,
                    onIconClick = remember(onItemRemoved, item) {
                        {
                            // The lambda is remembered with both the callback and the item as
                            // keys, so each row's icon removes its own item; if a row's item
                            // changes, a new lambda is built.
                            onItemRemoved(item)
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun ItemView(
    modifier: Modifier = Modifier,
    itemStyle: PageArrangementEditorStyle.ItemStyle,
    displayText: String,
    isEnabled: Boolean,
    onIconClick: () -> Unit
) {
    // The background is applied before the padding, so the surface colour fills the whole row,
    // including the padded area.
    Row(
        modifier = modifier
            .background(MaterialTheme.colors.surface)
            .padding(listItemPadding)
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An enabled row shows disableIcon, which moves the item out of the enabled list, and a
        // disabled row shows enableIcon.
        val addRemoveIcon = if (isEnabled) {
            itemStyle.disableIcon
        } else {
            itemStyle.enableIcon
        }
        // If the chosen icon is null, the row has no tap target, so that item cannot be moved
        // between the sections.
        addRemoveIcon?.toCompose(
            modifier = Modifier
                .size(CommonSize.icon)
                .circleRippleClickable(onClick = onIconClick)
        )
        // The weighted text fills the space between the icons and keeps the drag icon at the end
        // of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = displayText
        )
        // The drag handle appears only on enabled rows, which matches the enabled section being
        // the only one where dragging is turned on.
        if (isEnabled) {
            itemStyle.dragIcon?.toCompose(
                modifier = Modifier.size(CommonSize.icon)
            )
        }
    }
}
