package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.image.EpicOrgBarLogo
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * A common top bar implementation.
 *
 * @param modifier Modifier spec for displaying the core top bar
 * @param title String to display within the Top App bar. If not provided, core top bar provides default user title
 * @param isScrolled A boolean flag indicating if the main content is scrolled. This value controls transition animation
 * Note that if this value is not true, core top bar uses [scrollFraction]
 * @param scrollFraction Scrolled fraction applied to top app bar. 0 indicates the top app bar is
 * not scrolled and 1 means the top app bar content is completely scrolled.
 * @param actions Lambda function in which the current [RowScope] can be retrieved and on which should render any desired composables for
 * the actions at the end of the top app bar.
 * @param person [IPEPerson] whose photo and nickname are shown with the title.
 * @param theme Theme defining how the content should be styled
 * @param insets Container system window insets
 */
@Composable
fun CoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    isScrolled: Boolean? = null,
    scrollFraction: Float? = null,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    insets: WindowInsetsCompat? = null
) {

    // The parameter is shadowed so the rest of the function always works with a non-null theme.
    val theme: IPETheme = theme ?: PEThemeProvider.getCurrentTheme()
    val statusBarColor = theme.getBrandedColor(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
    // The status bar is tinted on every composition, so a theme change also recolors the system
    // bar.
    SystemBarsUtils.ApplyColorToSystemBars(statusBarColor)

    Box(modifier = Modifier) {
        val cd = LocalDensity.current
        // Insets passed by the container take priority; without them the height falls back to the
        // Compose status bar insets below.
        val statusBarHeight = insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.let { insets ->
            with(cd) { insets.top.toDp() }
        }
        // With no container insets, this falls back to the current status bar insets.
        val paddingHeight = statusBarHeight ?: WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        // Draw provided status bar's height padding at the top
        Spacer(
            modifier
                .background(statusBarColor)
                .fillMaxWidth()
                .height(paddingHeight)
        )
        // Top bar rows
        Box(
            modifier = with(SystemBarsUtils) {
                // Only the second flag is set here, unlike the rows, which pass the first and
                // third flags; changing these flags alters which inset sides this box absorbs.
                modifier.addEdgeToEdgePadding(insets, false, true, false, false)
            }.background(Color.Transparent)
        ) {
            // The logo replaces the title once the content is scrolled or past 30 percent of the
            // scroll fraction, so the title never shows twice while the second row fades in.
            CoreTopBarRow1(
                title = title,
                showLogo = (isScrolled == true) || ((scrollFraction ?: 0f) > 0.3f),
                actions = actions,
                person = person,
                theme = theme,
                insets = insets
            )

            // Title row that fades in and slides down with the scroll fraction
            if ((isScrolled == true) || ((scrollFraction ?: 0f) > 0f)) {
                // A custom layout is used so the second row can be offset by a fraction of its own
                // measured height, which is only known after measuring.
                Layout(
                    content = {
                        CoreTopBarRow2(
                            title = title,
                            alpha = if (isScrolled == true) 1f else scrollFraction ?: 0f,
                            person = person,
                            theme = theme,
                            insets = insets
                        )
                    }
                ) { measurables, constraints ->
                    val placeable = measurables[0].measure(constraints)
                    // The slot keeps the child's full height, so the offset slides the row down
                    // inside the same box; at fraction 0.5 and a 56-pixel row it sits 28 pixels
                    // lower.
                    layout(constraints.maxWidth, placeable.height) {
                        placeable.place(
                            IntOffset(
                                0,
                                (placeable.height * (if (isScrolled == true) 1f else scrollFraction ?: 0f)).toInt()
                            )
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CoreTopBarRow1(
    modifier: Modifier = Modifier,
    title: String?,
    showLogo: Boolean,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson?,
    theme: IPETheme,
    insets: WindowInsetsCompat? = null,
) {
    // Side content padding is removed so the weighted children span the full bar width.
    TopAppBar(
        modifier = modifier,
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        contentPadding = PaddingValues(start = 0.dp, end = 0.dp)
    ) {
        Row(
            modifier = with(SystemBarsUtils) {
                Modifier.addEdgeToEdgePadding(insets, true, false, true, false)
            }
        ) {
            // The weights 1, 2 and 1 give the left spacer and the actions a quarter of the width
            // each, keeping the centre item in the middle whatever the actions contain.
            Spacer(modifier = Modifier.weight(1f))
            // Logo once scrolled, otherwise the title with the user's photo
            if (showLogo) {
                EpicOrgBarLogo(
                    modifier = Modifier
                        .padding(6.dp)
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                )
            } else {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                ) {
                    TitleWithUserPhoto(
                        modifier = Modifier.align(Alignment.Center),
                        title = title,
                        person = person,
                        theme = theme
                    )
                }
            }
            // Actions are right-aligned within their quarter; many actions get no extra room
            // beyond that quarter.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
                content = actions
            )
        }
    }
}

@Composable
private fun CoreTopBarRow2(
    modifier: Modifier = Modifier,
    title: String?,
    alpha: Float,
    person: IPEPerson?,
    theme: IPETheme,
    insets: WindowInsetsCompat? = null
) {
    // Alpha follows the scroll fraction, and zero elevation keeps this row from casting a shadow
    // over the first row while it fades.
    TopAppBar(
        modifier = modifier.alpha(alpha),
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        elevation = 0.dp
    ) {
        Row(
            modifier = with(SystemBarsUtils) {
                Modifier.addEdgeToEdgePadding(insets, true, false, true, false)
            }
        ) {
            // This reuses the caller's modifier, which was already applied to the app bar.
            Box(modifier = modifier.fillMaxSize()) {
                TitleWithUserPhoto(
                    modifier = modifier.align(Alignment.Center),
                    title = title,
                    person = person,
                    theme = theme
                )
            }
        }
    }
}

@Composable
private fun TitleWithUserPhoto(
    modifier: Modifier = Modifier,
    title: String?,
    person: IPEPerson?,
    theme: IPETheme
) {
    // An explicit person wins, then the patient in context, then the signed-in user; if all are
    // null the photo gets null and the text falls back to an empty string.
    val actualPerson = person ?: getApplicationComponentAPI()?.getPatientContext()?.getPatient()
        ?: getApplicationComponentAPI()?.getUserContext()?.getUser()
    Row(
        modifier = modifier.fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PersonPhoto(
            modifier = Modifier.size(30.dp),
            person = actualPerson
        )
        // A given title overrides the person's nickname.
        MyChartText(text = title ?: actualPerson?.nickname ?: "", color = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TEXT_COLOR))
    }
}
