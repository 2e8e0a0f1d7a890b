/*
 * Renders the detail screen of a meal plan as one lazy vertical list: a title row with an optional
 * calorie-level dropdown, a horizontal day picker, and then the content of the selected day. The
 * caller owns the selected calorie-level index and the selected day, and learns of changes through
 * callbacks. The screen itself keeps only the per-slot expanded flags, the dropdown's open state
 * and the scroll state. Day 0 shows the level's introduction descriptions and disclaimer, and days
 * 1 to 7 show that day's meal slots, which expand to show recipes. Expand and collapse actions
 * report analytics parameters to the caller and scroll the list to the toggled slot.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlato.lib.mealplans.R
import com.ixlato.lib.mealplans.analytics.MealPlansExpandSlotAnalyticParams
import com.ixlato.lib.mealplans.api.responses.MealPlan
import com.ixlato.lib.mealplans.api.responses.toCompose
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.Image
import kotlinx.coroutines.launch

/**
 * Entry point of the screen. It resolves the selected level and day from the plan, then builds the
 * list items in a fixed order: title row, day picker, then day content. That order matters because
 * the expand callback scrolls by item position. Both indices are expected to be in range. A
 * non-null levels list is read with get, which throws on an index outside it, and days are read at
 * selectedDay minus one.
 */
@Composable
fun MealPlansDetailView(
    mealPlan: MealPlan,
    selectedCalorieLevelIndex: Int,
    onCalorieLevelIndexSelected: (Int) -> Unit,
    selectedDay: Int,
    onDaySelected: (Int) -> Unit,
    onExpandSlotClicked: (MealPlansExpandSlotAnalyticParams) -> Unit,
    onExpandAllSlotsClicked: (MealPlansExpandSlotAnalyticParams) -> Unit
) {
    // The same large size serves as the horizontal padding of the title and content, as the bottom
    // padding of the list and as the gap between its items.
    val contentPadding = CommonSize.large
    // Scroll state and coroutine scope survive recomposition. The scope is needed because
    // animateScrollToItem suspends and has to be started from a click callback.
    val lazyListState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // A plan without levels yields a null level, and every later lookup then yields null too. For
    // days 1 and up, the day content then falls back to its empty-slots message.
    val calorieLevel = mealPlan.levels?.get(selectedCalorieLevelIndex)
    // Day numbers in the picker are one-based, with 0 reserved for the introduction, so day 3
    // reads days[2]. For day 0 no day is resolved and slots stay null.
    val day = if (selectedDay > 0) calorieLevel?.days?.get(selectedDay - 1) else null
    val slots = day?.slots
    // Expanded state of each slot, reset whenever the calorie level or the day changes.
    val areSlotsExpandedListState = key(selectedCalorieLevelIndex, selectedDay) {
        remember {
            // One false flag per slot, so every slot starts collapsed, and with no slots the list
            // is empty. The list length matches the slots of this level and day, which lets
            // DayContent index it by slot position.
            mutableStateOf(List(slots?.size ?: 0) {
                false
            })
        }
    }

    // The LazyColumn holds the scroll state so that expanding a slot can scroll it. spacedBy puts
    // the large gap between every item, including between slot items.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colors.background)
            .wrapContentHeight(),
        state = lazyListState,
        contentPadding = PaddingValues(
            bottom = contentPadding
        ),
        verticalArrangement = Arrangement.spacedBy(contentPadding)
    ) {
        // First list item, at index 0, which the slot scroll offset counts.
        item {
            TitleAndCalorieLevel(
                modifier = Modifier.padding(horizontal = contentPadding),
                mealPlan = mealPlan,
                selectedCalorieLevelIndex = selectedCalorieLevelIndex,
                onCalorieLevelSelected = onCalorieLevelIndexSelected
            )
        }

        // Day picker.
        item {
            // Second list item, at index 1. A tapped day is forwarded unchanged, so the caller
            // decides whether the selection actually changes.
            Days(
                selectedDay = selectedDay,
                onDaySelected = onDaySelected
            )
        }

        // DayContent is a LazyListScope extension, so it appends its own items directly after the
        // day picker instead of being nested inside one item. The animateContentSize modifier is
        // passed on to its item content, so height changes such as a slot expanding are animated.
        DayContent(
            modifier = Modifier
                .padding(horizontal = contentPadding)
                .animateContentSize(),
            mealPlan = mealPlan,
            mealPlanId = mealPlan.id,
            level = calorieLevel,
            slots = slots,
            selectedCalorieLevelIndex = selectedCalorieLevelIndex,
            selectedDay = selectedDay,
            areSlotsExpandedListState = areSlotsExpandedListState,
            onExpandSlotClicked = { slotIndex, mealPlansExpandSlotAnalyticParams ->
                onExpandSlotClicked(mealPlansExpandSlotAnalyticParams)
                // Slot items follow the title and day picker items.
                scope.launch {
                    // Example: the third slot has slotIndex 2 and is list item 4. The scroll runs
                    // on every toggle, collapsing included, after the analytics callback.
                    lazyListState.animateScrollToItem(slotIndex + 2)
                }
            },
            onExpandAllSlotsClicked = onExpandAllSlotsClicked
        )
    }
}

/**
 * A row with the title of the [MealPlan] and, if the plan has more than one calorie level,
 * a dropdown menu to select one of them.
 *
 * @param modifier The modifier of this row.
 * @param mealPlan The [MealPlan] to be displayed.
 * @param selectedCalorieLevelIndex The currently selected calorie level index.
 * @param onCalorieLevelSelected Callback when a calorie level is selected from the menu.
 */
@Composable
internal fun TitleAndCalorieLevel(
    modifier: Modifier = Modifier,
    mealPlan: MealPlan,
    selectedCalorieLevelIndex: Int,
    onCalorieLevelSelected: (Int) -> Unit
) {
    // The title takes the remaining width through weight, so the dropdown sits at the row's end
    // when it is shown.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large)
    ) {
        // With no title, the row holds only the dropdown, if there is one.
        mealPlan.title?.let { title ->
            Text(
                title,
                modifier = Modifier
                    .weight(1f)
                    .addSemanticsTestTag(title),
                style = MaterialTheme.typography.h5,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colors.onBackground
            )
        }

        // A missing levels list counts as zero levels. With a single level there is nothing to
        // choose, so the menu is left out.
        val calorieLevelsCount = mealPlan.levels?.size ?: 0
        if (calorieLevelsCount > 1) {
            // Open state of the dropdown, kept only in this composition. The button toggles it,
            // and dismissing the menu or choosing an item clears it.
            val atomicIsExpandedRef = remember {
                mutableStateOf(false)
            }
            // The Box anchors the DropdownMenu to the label-and-button column, so the menu opens
            // from that position.
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.padding(bottom = CommonSize.micro),
                    verticalArrangement = Arrangement.spacedBy(CommonSize.small)
                ) {
                    val calorieLevelMenuLabel =
                        stringResource(R.string.mealplans_calorie_level_menu_label)
                    Text(
                        text = calorieLevelMenuLabel,
                        modifier = Modifier.addSemanticsTestTag(calorieLevelMenuLabel),
                        style = MaterialTheme.typography.caption,
                        color = MaterialTheme.colors.onBackground
                    )

                    // Pressing the button toggles the menu. While the menu is open, the border
                    // switches to the 1 dp primaryVariant stroke and the arrow is tinted primary.
                    // Otherwise the default outlined border and the onSurface tint are used.
                    OutlinedButton(
                        onClick = {
                            atomicIsExpandedRef.value = atomicIsExpandedRef.value.not()
                        },
                        border = if (atomicIsExpandedRef.value) BorderStroke(
                            BorderStrokeWidth,
                            MaterialTheme.colors.primaryVariant
                        )
                        else ButtonDefaults.outlinedBorder,
                        colors = ButtonDefaults.outlinedButtonColors(
                            backgroundColor = MaterialTheme.colors.background,
                            contentColor = MaterialTheme.colors.onSurface
                        ),
                        contentPadding = PaddingValues(all = CommonSize.default)
                    ) {
                        // Shows the selected level's calories truncated to an integer, so 1850.7
                        // shows as 1850. Because toString is called on the nullable Int, a missing
                        // value shows the text null.
                        val calorieLevelText =
                            mealPlan.levels?.get(selectedCalorieLevelIndex)?.calories?.toInt().toString()
                        Text(
                            calorieLevelText,
                            modifier = Modifier
                                .padding(start = CommonSize.default)
                                .addSemanticsTestTag(calorieLevelText),
                            style = MaterialTheme.typography.body2,
                            color = MaterialTheme.colors.onBackground
                        )
                        Spacer(Modifier.width(CommonSize.large))
                        Image(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = null,
                            modifier = Modifier.wrapContentSize(),
                            colorFilter = ColorFilter.tint(
                                if (atomicIsExpandedRef.value) MaterialTheme.colors.primary
                                else MaterialTheme.colors.onSurface
                            )
                        )
                    }
                }
                // Lists every level in order, so the index passed back matches the index the
                // caller uses with levels.get.
                DropdownMenu(
                    expanded = atomicIsExpandedRef.value,
                    onDismissRequest = {
                        atomicIsExpandedRef.value = false
                    },
                    modifier = Modifier.background(MaterialTheme.colors.background)
                ) {
                    mealPlan.levels?.forEachIndexed { index, level ->
                        val calorieLevelText = level.calories?.toInt().toString()
                        // Choosing an item reports the index first and then closes the menu. The
                        // value shown on the button only changes once the caller passes the new
                        // index back.
                        DropdownMenuItem(onClick = {
                            onCalorieLevelSelected(index)
                            atomicIsExpandedRef.value = false
                        }) {
                            Text(
                                calorieLevelText,
                                modifier = Modifier.addSemanticsTestTag(calorieLevelText),
                                style = MaterialTheme.typography.body1,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colors.primary
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Numbered day surfaces are 56 dp wide and, when unselected, 56 dp tall, which makes them square.
 * The selected surface grows to 64 dp, the fixed height of the whole row.
 */
internal val DaySurfaceWidth = 56.dp
internal val DaySurfaceHeightUnselected = DaySurfaceWidth
internal val DaySurfaceHeightSelected = 64.dp
/**
 * Border width shared by the open dropdown button, the day surfaces and the slot surfaces.
 */
private val BorderStrokeWidth = 1.dp

/**
 * A horizontal scrollable list of days.
 *
 * @param modifier The [Modifier] to be applied to this layout.
 * @param colors [DayColors] that will be used to resolve the colors used for this list in different states. See [DayDefaults.colors].
 * @param selectedDay Represents the currently selected day.
 * @param onDaySelected Callback when a day is selected.
 */
@Composable
internal fun Days(
    modifier: Modifier = Modifier,
    colors: DayColors = DayDefaults.colors(),
    selectedDay: Int,
    onDaySelected: (Int) -> Unit
) {
    // Eight labels: index 0 is the introduction text, and indices 1 to 7 are numbered day labels
    // formatted with their number. A label's index therefore equals the day value passed to
    // onDaySelected.
    val days = (0..7).map {
        if (it == 0) {
            stringResource(R.string.mealplans_day_picker_intro_text)
        } else stringResource(R.string.mealplans_day_picker_day_numbered_text, it)
    }
    // The row is fixed at the selected height so the taller selected surface doesn't change the
    // row's height. The shorter unselected surfaces are centered vertically.
    LazyRow(
        modifier
            .height(DaySurfaceHeightSelected),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
        contentPadding = PaddingValues(horizontal = CommonSize.large)
    ) {
        // Selection is compared by index, so selectedDay 0 highlights the introduction and any
        // value above 7 highlights nothing.
        itemsIndexed(days) { index, day ->
            val isIntro = index == 0
            val isSelected = index == selectedDay
            val selectedOrUnselectedSurfaceHeight =
                if (isSelected) DaySurfaceHeightSelected else DaySurfaceHeightUnselected
            // Null means no width cap. The introduction label keeps its natural width, while
            // numbered days may be at most 56 dp wide.
            val daySurfaceWidth = if (isIntro) null else DaySurfaceWidth
            // The whole surface is clickable and reports its index, which is also the day number.
            val daySurfaceAction = Modifier.clickable {
                onDaySelected(index)
            }
            // Background, border and content colors all follow the same selected flag through
            // DayColors.
            val daySurfaceBackgroundColor = if (isSelected) colors.selectedDayFillColor
            else colors.unselectedDayFillColor
            val daySurfaceBorderColor = if (isSelected) colors.selectedDayBorderColor
            else colors.unselectedDayBorderColor
            val daySurfaceContentColor = if (isSelected) colors.selectedDayTextColor
            else colors.unselectedDayTextColor
            val daySurfaceBorderStroke =
                BorderStroke(BorderStrokeWidth, color = daySurfaceBorderColor)
            // The day label serves as both the content description and the test tag, and the
            // Button role lets accessibility services announce the surface as a button. Its
            // corners are cut by 25 percent of the surface size.
            Surface(
                modifier = Modifier
                    .semantics {
                        this.contentDescription = day
                        this.role = Role.Button
                    }
                    .testTag(day)
                    .then(daySurfaceAction)
                    .then(
                        if (daySurfaceWidth == null) Modifier else
                            Modifier.sizeIn(maxWidth = DaySurfaceWidth)
                    )
                    .height(selectedOrUnselectedSurfaceHeight),
                shape = CutCornerShape(25),
                color = daySurfaceBackgroundColor,
                border = daySurfaceBorderStroke
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The introduction label gets wider horizontal padding and bold italic text to
                    // set it apart from the numbered days.
                    Text(
                        modifier = Modifier
                            .padding(
                                horizontal = if (isIntro) CommonSize.large
                                else CommonSize.default,
                                vertical = CommonSize.default
                            )
                            .addSemanticsTestTag(day),
                        text = day,
                        style = MaterialTheme.typography.body1,
                        fontWeight = if (isIntro) FontWeight.Bold else FontWeight.Normal,
                        fontStyle = if (isIntro) FontStyle.Italic else FontStyle.Normal,
                        color = daySurfaceContentColor,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Adds the content of the selected day of this [MealPlan] to the list.
 * For the introduction day (`0`) these are the descriptions and the disclaimer of the selected [level].
 * Otherwise a single slot is shown inside a surface, several slots are shown as expandable items
 * below a header that expands or collapses all of them, and no slots show a placeholder message.
 *
 * @param modifier The [Modifier] of this layout.
 * @param mealPlan The [MealPlan] selected to have its content displayed.
 * @param mealPlanId The [MealPlan]'s identifier for analytics of expanded slots.
 * @param level The calorie level currently selected.
 * @param slots The slots of the selected [level] and [selectedDay].
 * @param selectedCalorieLevelIndex The currently selected calorie level index.
 * @param selectedDay The currently selected day, where `0` is the introduction day.
 * @param areSlotsExpandedListState Whether each slot is expanded.
 * @param onExpandSlotClicked Invoked with the slot index and analytics parameters when a slot is expanded or collapsed.
 * @param onExpandAllSlotsClicked Invoked with analytics parameters when all slots are expanded or collapsed.
 */
private fun LazyListScope.DayContent(
    modifier: Modifier = Modifier,
    mealPlan: MealPlan,
    mealPlanId: String?,
    level: MealPlan.Level?,
    slots: List<MealPlan.Level.Day.Slot>?,
    selectedCalorieLevelIndex: Int,
    selectedDay: Int,
    areSlotsExpandedListState: MutableState<List<Boolean>>,
    onExpandSlotClicked: (
        slotIndex: Int,
        expandSlotAnalyticParams: MealPlansExpandSlotAnalyticParams
    ) -> Unit,
    onExpandAllSlotsClicked: (MealPlansExpandSlotAnalyticParams) -> Unit
) {
    // Day 0 always shows the introduction content, whatever the slots parameter holds.
    if (selectedDay == 0) {
        // Adds one item per description of the level, each rendered through its own toCompose with
        // this content's modifier. A missing list adds no items.
        dayContentItemsIndexed(
            level?.description ?: emptyList(),
            selectedCalorieLevelIndex,
            selectedDay
        ) { _, description ->
            Column(verticalArrangement = Arrangement.spacedBy(CommonSize.large)) {
                description.toCompose(modifier, true)
            }
        }
        // The disclaimer comes last as its own item. With no level, the item is still added but
        // stays empty.
        dayContentItem(selectedCalorieLevelIndex, selectedDay) {
            level?.DisclaimerText(modifier)
        }
    } else {
        // Null and empty slot lists both fall through to the placeholder message at the end.
        if (!slots.isNullOrEmpty()) {
            // A lone slot gets no expand header and no toggle. Its recipes appear right away
            // inside a bordered surface, and the expanded-flags list is never read.
            if (slots.size == 1) {
                dayContentItem(selectedCalorieLevelIndex, selectedDay) {
                    SlotSurface(modifier) {
                        slots.first().recipes?.toCompose(mealPlan = mealPlan)
                    }
                }
            } else {
                // Each slot becomes its own lazy item, so slot i is list item i + 2. The scroll in
                // MealPlansDetailView relies on this.
                dayContentItemsIndexed(
                    slots,
                    selectedCalorieLevelIndex,
                    selectedDay
                ) { slotIndex, slot ->
                    val areAllSlotsExpanded = areSlotsExpandedListState.value.all { it }
                    // The expand-all header is composed inside the first slot's item rather than
                    // as a separate item. That way adding it doesn't shift the item positions used
                    // for scrolling.
                    if (slotIndex == 0) {
                        Row(
                            modifier.padding(bottom = CommonSize.default),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The instruction text takes the free width, which pushes the
                            // expand-all button to the row's end.
                            val instructionText =
                                stringResource(R.string.mealplans_instruction_text)
                            Text(
                                instructionText,
                                modifier = Modifier
                                    .weight(1f)
                                    .addSemanticsTestTag(instructionText),
                                color = MaterialTheme.colors.onBackground
                            )
                            // Analytics gets no slot for an action on all slots, and the new
                            // expanded state. Then every flag is set to the opposite of the
                            // all-expanded state, so [true, false, true] becomes all true and
                            // [true, true, true] becomes all false.
                            TextButton(
                                onClick = {
                                    onExpandAllSlotsClicked(
                                        MealPlansExpandSlotAnalyticParams(
                                            mealPlanId = mealPlanId,
                                            calorieLevel = selectedCalorieLevelIndex,
                                            day = selectedDay,
                                            slot = null,
                                            isExpanded = !areAllSlotsExpanded
                                        )
                                    )
                                    areSlotsExpandedListState.value =
                                        List(areSlotsExpandedListState.value.size) { !areAllSlotsExpanded }
                                },
                                modifier = Modifier.animateContentSize()
                            ) {
                                // The label follows the same flag: collapse all when every slot is
                                // open, expand all otherwise. Its test tag is the flag as text,
                                // true or false.
                                Text(
                                    text = if (areAllSlotsExpanded) stringResource(
                                        R.string.mealplans_collapse_all_recipes_text
                                    ) else stringResource(R.string.mealplans_expand_all_recipes_text),
                                    modifier = Modifier.addSemanticsTestTag(areAllSlotsExpanded.toString()),
                                    color = MaterialTheme.colors.primary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.body1
                                )
                            }
                        }
                    }
                    // The label is resolved here during composition because stringResource can't
                    // be called from the click callback. A slot without a display resource sends
                    // an empty label.
                    val slotLabel = slots[slotIndex].displayValueStringRes?.let {
                        stringResource(it)
                    }
                    // The slot's expanded flag is read from the shared list by position, and its
                    // toggle writes back to that list.
                    slot.toCompose(
                        modifier = modifier.fillMaxWidth(),
                        mealPlan = mealPlan,
                        isExpanded = areSlotsExpandedListState.value[slotIndex],
                        onExpandToggled = { isExpanded ->
                            areSlotsExpandedListState.value =
                                areSlotsExpandedListState.value.toMutableList().also {
                                    // A modified copy replaces the list instead of the list being
                                    // mutated in place, so the state holder sees a new value and
                                    // recomposes the slot items and the header. Example: toggling
                                    // slot 1 of [false, false, false] stores [false, true, false].
                                    // The state is updated before the analytics and scroll
                                    // callbacks run.
                                    it[slotIndex] = isExpanded
                                }
                            onExpandSlotClicked(
                                slotIndex,
                                MealPlansExpandSlotAnalyticParams(
                                    mealPlanId = mealPlanId,
                                    calorieLevel = selectedCalorieLevelIndex,
                                    day = selectedDay,
                                    slot = slotLabel,
                                    isExpanded = isExpanded
                                )
                            )
                        }
                    )
                }
            }
        } else dayContentItem(selectedCalorieLevelIndex, selectedDay) {
            // When a numbered day has no slots, the two missing-calories strings are joined with a
            // space into one message, which also serves as its test tag.
            val caloriesMissing = stringResource(
                R.string.mealplans_day_slot_calories_missing
            )
            val caloriesMissingDescription =
                stringResource(R.string.mealplans_day_slot_calories_missing_description)
            val noMealPlanSlotsMessage = "$caloriesMissing $caloriesMissingDescription"
            Text(
                noMealPlanSlotsMessage,
                modifier = Modifier.addSemanticsTestTag(noMealPlanSlotsMessage),
                color = dayUnselectedTextColor
            )
        }
    }
}

/**
 * Constructs the surface surrounding a [MealPlan]'s slot content.
 */
@Composable
private fun SlotSurface(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Every slot uses this bordered surface, and its size change runs over
    // ExpandAnimationDurationMillis, so expanding or collapsing a slot animates its height over
    // 200 ms.
    Surface(
        modifier = modifier.animateContentSize(animationSpec = tween(ExpandAnimationDurationMillis)),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colors.background,
        border = BorderStroke(
            BorderStrokeWidth,
            color = getSlotSurfaceBorderColor()
        ),
        content = content
    )
}

/**
 * Adds one lazy item for each of the [items], with its content keyed by
 * the [selectedCalorieLevelIndex] and the [selectedDay].
 *
 * @param items The items to be displayed.
 * @param selectedCalorieLevelIndex The currently selected calorie level, used as a key of the item content.
 * @param selectedDay The currently selected day, used as a key of the item content.
 * @param itemContent The content of an item, given its index and the item itself.
 */
private fun <T> LazyListScope.dayContentItemsIndexed(
    items: List<T>,
    selectedCalorieLevelIndex: Int,
    selectedDay: Int,
    itemContent: @Composable LazyItemScope.(
        index: Int,
        item: T
    ) -> Unit
) {
    // The key wraps the item content rather than naming the lazy items. Item positions therefore
    // stay index-based, while all state remembered inside an item is discarded whenever the level
    // or day changes, even when the item at that position is reused.
    itemsIndexed(items) { index, item ->
        key(selectedCalorieLevelIndex, selectedDay) {
            itemContent(index, item)
        }
    }
}

/**
 * Similar to [dayContentItemsIndexed] but adds a single lazy item.
 *
 * @param selectedCalorieLevelIndex The currently selected calorie level, used as a key of the item content.
 * @param selectedDay The currently selected day, used as a key of the item content.
 * @param content The content of the item.
 */
private fun LazyListScope.dayContentItem(
    selectedCalorieLevelIndex: Int,
    selectedDay: Int,
    content: @Composable LazyItemScope.() -> Unit
) {
    // Same keying as the indexed variant, applied to a single item.
    item {
        key(selectedCalorieLevelIndex, selectedDay) {
            content()
        }
    }
}

/**
 * Expandable content for a specific meal plan slot.
 *
 * @param modifier The [Modifier] of this compose layout.
 * @param mealPlan The [MealPlan] the slot belongs to.
 * @param isExpanded Whether this slot is expanded.
 * @param onExpandToggled Invoked with the new expanded state when the slot is toggled.
 */
@Composable
private fun MealPlan.Level.Day.Slot.toCompose(
    modifier: Modifier = Modifier,
    mealPlan: MealPlan,
    isExpanded: Boolean,
    onExpandToggled: (isExpanded: Boolean) -> Unit
) {
    // The header row and the arrow button both toggle the slot. Neither changes any state itself;
    // both ask the caller through onExpandToggled, passing the inverted flag.
    SlotSurface(modifier = modifier) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .clickable { onExpandToggled(!isExpanded) }
                    .padding(CommonSize.large),
                horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A slot's own vector icon is drawn in its own colors. Without one, the Restaurant
                // icon is used and tinted primaryVariant.
                Image(
                    imageVector = iconResId?.let {
                        ImageVector.vectorResource(it)
                    } ?: Icons.Default.Restaurant,
                    contentDescription = null,
                    modifier = Modifier.padding(CommonSize.default),
                    colorFilter = if (iconResId == null) {
                        ColorFilter.tint(MaterialTheme.colors.primaryVariant)
                    } else null
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(CommonSize.small)
                ) {
                    // The display name and the calorie line are each shown only when present, so a
                    // slot's text column may be empty.
                    displayValueStringRes?.let { displayValueStringRes ->
                        val displayValue = stringResource(displayValueStringRes)
                        Text(
                            displayValue,
                            modifier = Modifier.addSemanticsTestTag(displayValue),
                            color = MaterialTheme.colors.primary,
                            style = MaterialTheme.typography.h6
                        )
                    }
                    // Calories are truncated to an integer before formatting, so 612.9 shows as
                    // 612.
                    calories?.toInt()?.let { calories ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(CommonSize.small),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                imageVector = ImageVector.vectorResource(
                                    R.drawable.mealplans_ic_calorie_flame
                                ),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(SlotCalorieIconSize)
                            )
                            val calorieCaption = stringResource(
                                R.string.mealplans_slot_calorie_caption,
                                calories
                            )
                            Text(
                                calorieCaption,
                                modifier = Modifier.addSemanticsTestTag(calorieCaption),
                                color = MaterialTheme.colors.onBackground,
                                style = MaterialTheme.typography.caption
                            )
                        }
                    }
                }
                // The same dropdown arrow points down when collapsed and is flipped 180 degrees
                // when expanded.
                val rotationAngleDeg = if (isExpanded) 180f else 0f
                IconButton(
                    onClick = { onExpandToggled(!isExpanded) }
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.rotate(rotationAngleDeg)
                    )
                }
            }
            // Only an expanded slot composes its divider, descriptions and recipes; a collapsed
            // slot doesn't build them at all.
            if (isExpanded) {
                Divider(color = getSlotSurfaceBorderColor())
                // An empty description list is skipped, so no padded empty column is left behind.
                description?.takeIf { it.isNotEmpty() }?.let { descriptions ->
                    Column(
                        modifier = Modifier.padding(CommonSize.large),
                        verticalArrangement = Arrangement.spacedBy(CommonSize.large)
                    ) {
                        descriptions.toCompose(isBulleted = true)
                    }
                }
                recipes?.let { recipes ->
                    recipes.toCompose(mealPlan = mealPlan)
                }
            }
        }
    }
}

/**
 * Displays each [MealPlan.Level.Day.Slot.Recipe] with an optional image, the title,
 * description, ingredients, preparation, tips and copyright notice.
 *
 * @param modifier The modifier of this Compose layout.
 * @param mealPlan The [MealPlan] the recipes belong to.
 */
@Composable
internal fun List<MealPlan.Level.Day.Slot.Recipe>.toCompose(
    modifier: Modifier = Modifier,
    mealPlan: MealPlan
) {
    // Recipes are stacked in list order, each in its own padded column with evenly spaced
    // sections. Every section is shown only when its data is present, so a recipe with only a
    // title shows just the title.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val contentPadding = CommonSize.large
        for (recipe in this@toCompose) {
            Column(
                modifier = Modifier.padding(contentPadding),
                verticalArrangement = Arrangement.spacedBy(contentPadding)
            ) {
                // A plan-wide flag decides whether recipe images appear at all. When it is set,
                // only the first image's large URL is used, drawn at full width.
                if (mealPlan.showNestedMealImage) {
                    recipe.images?.firstOrNull()?.largeSizeUrl?.let {
                        Image(
                            modifier = Modifier.fillMaxWidth(),
                            request = it,
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }
                recipe.title?.let { title ->
                    Text(
                        title,
                        modifier = Modifier.addSemanticsTestTag(title),
                        color = MaterialTheme.colors.primary,
                        fontSize = RecipeTitleTextSize,
                        fontWeight = FontWeight.Bold
                    )
                }
                recipe.description?.let { description ->
                    description.toCompose()
                }

                // The ingredients block needs a non-empty group list. The serving size line
                // appears under its header only when it has a display value.
                recipe.ingredientGroups?.takeIf { it.isNotEmpty() }
                    ?.let { ingredientGroups ->
                        val ingredients = stringResource(
                            R.string.mealplans_recipe_ingredients_header
                        )
                        Text(
                            ingredients,
                            modifier = Modifier.addSemanticsTestTag(ingredients),
                            color = MaterialTheme.colors.primary,
                            fontWeight = FontWeight.Bold
                        )
                        recipe.servings?.displayValue?.let { servingSizeDisplayValue ->
                            val servingSize = stringResource(
                                R.string.mealplans_recipe_serving_size,
                                servingSizeDisplayValue
                            )
                            Text(
                                servingSize,
                                modifier = Modifier.addSemanticsTestTag(servingSize),
                                color = MaterialTheme.colors.onBackground,
                                fontStyle = FontStyle.Italic
                            )
                        }
                        // Group names are shown only when non-empty, and a group without an
                        // ingredient list adds nothing further.
                        for (ingredientGroup in ingredientGroups) {
                            ingredientGroup.name?.takeIf { it.isNotEmpty() }
                                ?.let { groupName ->
                                    Text(
                                        groupName,
                                        modifier = Modifier
                                            .addSemanticsTestTag(groupName),
                                        color = MaterialTheme.colors.onBackground,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            ingredientGroup.ingredients?.let { ingredients ->
                                for (ingredient in ingredients) {
                                    ingredient.toCompose()
                                }
                            }
                        }
                    }
                // The preparation block needs non-empty instructions. Its time line is chosen from
                // the active and total times before the steps are listed.
                recipe.instructions?.takeIf { it.isNotEmpty() }
                    ?.let { instructions ->
                        val preparation =
                            stringResource(R.string.mealplans_recipe_preparation_header)
                        Text(
                            preparation,
                            modifier = Modifier.addSemanticsTestTag(preparation),
                            color = MaterialTheme.colors.primary,
                            fontWeight = FontWeight.Bold
                        )
                        // With an active time, the text is the active-only string when total time
                        // is missing, or the combined string otherwise. Example: active 10 min
                        // with total 30 min gives the combined text, while active 10 min alone
                        // gives the active-only text. The plain let on the total time lets its
                        // null value reach the when.
                        recipe.activeTime?.displayValue?.let { activeTimeDisplayValue ->
                            recipe.totalTime?.displayValue.let { totalTimeDisplayValue ->
                                when {
                                    totalTimeDisplayValue == null -> stringResource(
                                        R.string.mealplans_recipe_active_time,
                                        activeTimeDisplayValue
                                    )

                                    else -> stringResource(
                                        R.string.mealplans_recipe_active_total_time,
                                        activeTimeDisplayValue,
                                        totalTimeDisplayValue
                                    )
                                }
                            }
                        }?.let { activeAndTotalTimeTextValue ->
                            Text(
                                activeAndTotalTimeTextValue,
                                modifier = Modifier
                                    .addSemanticsTestTag(
                                        activeAndTotalTimeTextValue
                                    ),
                                color = MaterialTheme.colors.onBackground
                            )
                        } ?: run {
                            // Reached only when there is no active time. The total-only text is
                            // shown if a total time exists; otherwise there is no time line at
                            // all.
                            recipe.totalTime?.displayValue?.let { totalTimeDisplayValue ->
                                stringResource(
                                    R.string.mealplans_recipe_total_time,
                                    totalTimeDisplayValue
                                )
                            }?.let { totalTimeTextValue ->
                                Text(
                                    totalTimeTextValue,
                                    modifier = Modifier.addSemanticsTestTag(
                                        totalTimeTextValue
                                    ),
                                    color = MaterialTheme.colors.onBackground
                                )
                            }
                        }
                        // Each instruction renders itself, in list order, after the time line.
                        for (instruction in instructions) {
                            instruction.toCompose()
                        }
                    }
                // Tips get a header only when the list is non-empty.
                recipe.tips?.takeIf { it.isNotEmpty() }?.let { tips ->
                    val tipsTextValue = stringResource(R.string.mealplans_recipe_tips_header)
                    Text(
                        tipsTextValue,
                        modifier = Modifier.addSemanticsTestTag(tipsTextValue),
                        color = MaterialTheme.colors.primary,
                        fontWeight = FontWeight.Bold
                    )
                    for (tip in tips) {
                        tip.toCompose()
                    }
                }
                recipe.copyright?.let { copyright ->
                    Text(
                        text = copyright,
                        modifier = Modifier.addSemanticsTestTag(copyright),
                        color = MaterialTheme.colors.onBackground,
                        style = MaterialTheme.typography.caption
                    )
                }
            }
        }
    }
}

/**
 * Color lookups from resources. They are composable because colorResource reads the current
 * context.
 */
val dayIntroColor: Color
    @Composable get() = colorResource(R.color.mealplans_day_intro_color)

val dayUnselectedBorderColor: Color
    @Composable get() = colorResource(R.color.mealplans_day_unselected_border_color)

/**
 * Used for the placeholder message shown when a day has no slots.
 */
val dayUnselectedTextColor: Color
    @Composable get() = colorResource(R.color.mealplans_day_selected_border_color)

/**
 * Shared by the slot surface border and the divider of an expanded slot, so the two always match.
 */
@Composable
fun getSlotSurfaceBorderColor(): Color =
    colorResource(R.color.mealplans_day_slot_surface_border_color)

/**
 * Size of the flame icon next to a slot's calorie caption.
 */
private val SlotCalorieIconSize = 12.dp

/**
 * Recipe titles use this fixed size instead of a typography style.
 */
private val RecipeTitleTextSize = 18.sp

/**
 * Duration of the slot surface's size animation.
 */
private const val ExpandAnimationDurationMillis = 200

// Shows the placeholder text for a meal slot that has no entries. It is typed as a LazyItemScope
// lambda so it can be passed straight in as a lazy list item's content.
/**
 * The same localized string is both the visible text and the semantics test tag, so editing or
 * translating the string also changes what tests must match.
 */
internal val MealSlotEmptySection: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.mealplans_empty_slot_text),
        modifier = Modifier
            .addSemanticsTestTag(stringResource(R.string.mealplans_empty_slot_text)),
        color = MaterialTheme.colors.onBackground
    )
}
