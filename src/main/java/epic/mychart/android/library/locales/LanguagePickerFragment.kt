/*
 * Shows a screen where the user picks an app language from radio rows and saves the choice. The
 * fragment's user context goes into a view model that is created lazily and shared by every
 * composable here. The view model holds the current locale selection, and each row reads it when
 * drawn and writes it when tapped. A save bar appears at the bottom depending on whether there are
 * unsaved changes. Saving, and warning about unsaved changes when the host tries to unload the
 * screen, are handed to the view model along with the parent fragment manager.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.takeIfFalse

/**
 * The fragment for allowing the user to select a language from a picker.
 *
 */
internal class LanguagePickerFragment : Fragment(), IComponentFragment {
    /**
     * DEFAULT_LOCALE is read from the system once, when the companion is first initialized, and
     * every instance shares that value afterwards.
     */
    companion object {
        val DEFAULT_LOCALE = ApplicationUtilities.getSystemLocale()

        /**
         * Creates a new instance of LanguagePickerFragment.
         */
        @JvmStatic
        fun newInstance(
            userContext: UserContext
        ): LanguagePickerFragment {
            // The user context travels in the arguments bundle, which Android restores when it
            // recreates the fragment. onCreateView reads it back under the same key.
            return LanguagePickerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_USER_CONTEXT", userContext)
                }
            }
        }
    }

    /**
     * Stays null until getViewModel first runs. After that, every composable and callback reuses
     * this one instance.
     */
    private var viewModel: LanguagePickerViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This runs on every view creation, so a recreated view always pushes the user context
        // into the view model again before any composable reads it.
        getViewModel().setUserContext(arguments?.getParcelableCompat("KEY_USER_CONTEXT", UserContext::class.java))
        findComponentHost()?.setComponentTitle(getString(R.string.wp_language_picker_title))
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view lifecycle, not the fragment's
            // own, so it does not outlive a destroyed view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MainView(viewModel = getViewModel())
            }
        }
    }

    override fun onHostDetached() {
        // default empty implementation
    }

    /**
     * If changes are pending, the view model gets a chance to handle them, for example by
     * prompting the user. The method then checks again and returns the result of that second
     * check. It returns true only when no changes remain after handleUnsavedChanges has returned.
     */
    override fun isReadyToUnload(): Boolean {
        if (getViewModel().hasUnsavedChanges()) {
            getViewModel().handleUnsavedChanges(requireContext(), parentFragmentManager, findComponentHost(), id)
        }
        return getViewModel().hasUnsavedChanges()
    }

    @Composable
    private fun MainView(viewModel: LanguagePickerViewModel) {
        // rememberScaffoldState gives back the same instance on every recomposition, so the view
        // model keeps one stable scaffold state.
        viewModel.setScaffoldState(rememberScaffoldState())

        Scaffold(
            scaffoldState = viewModel.getScaffoldState()
        ) { innerPadding ->
            Box(
                modifier = Modifier.padding(innerPadding)
                    .fillMaxSize()
                    .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
            ) {
                // The header, the whole locale list as a single item, and a trailing spacer make
                // up the three lazy items. The rows themselves are therefore not lazily recycled.
                LazyColumn {
                    item {
                        LanguagePickerHeaderView(viewModel = viewModel)
                    }
                    item {
                        LanguagePickerContentView(viewModel = viewModel)
                    }
                    item {
                        // Keeps the last row clear of the save button
                        Spacer(modifier = Modifier.height(64.dp))
                    }
                }

                // This is placed in the Box after the list, so it draws on top of the list, pinned
                // to the bottom edge.
                BottomSaveButton(
                    viewModel = viewModel,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }

    @Composable
    private fun LanguagePickerHeaderView(viewModel: LanguagePickerViewModel) {
        val context = LocalContext.current

        Column(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    top = 8.dp,
                    bottom = 8.dp
                )
        ) {
            // If the user context or its organization is missing, null is passed as the format
            // argument.
            MyChartText(
                text =  context.getString(
                    R.string.wp_language_picker_description,
                    viewModel.getUserContext()?.organization?.organizationName
                ),
                modifier = Modifier.fillMaxWidth(),
                fontRamp = FontRamp.Subtle
            )
        }
    }

    @Composable
    private fun LanguagePickerContentView(viewModel: LanguagePickerViewModel) {
        // Every selectable row inside this block uses the ripple from the theme's tint color as
        // its press indication.
        CompositionLocalProvider(
            LocalIndication provides ripple(
                color = Color(
                    PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR)
                )
            )
        ) {
            Column(
                modifier = Modifier.fillMaxHeight().padding(16.dp)
            ) {
                // The device default locale is always offered first
                LanguageRadioRowView(
                    viewModel = viewModel,
                    locale = DEFAULT_LOCALE
                )

                // Example with three allowed locales: the rows at indices 0 and 1 get dividers and
                // index 2 does not. The default row keeps its default divider. With an empty list,
                // only the default row and its divider appear.
                val locales = viewModel.getAllowedLocales()
                locales.forEachIndexed { index, locale ->
                    LanguageRadioRowView(
                        viewModel = viewModel,
                        locale = locale,
                        showDivider = index < locales.size - 1
                    )
                }
            }
        }
    }

    @Composable
    private fun BottomSaveButton(
        viewModel: LanguagePickerViewModel,
        modifier: Modifier
    ) {
        // Returning early emits no surface at all, but the list's spacer still reserves space at
        // the bottom.
        if (viewModel.hasUnsavedChanges().takeIfFalse() != null) {
            return
        }

        val color = Color.White

        // The 32dp shadow sets the white bar apart from the rows that scroll underneath it.
        Surface(
            modifier = modifier
                .shadow(32.dp)
                .fillMaxWidth(),
            color = color
        ) {
            SaveButton()
        }
    }

    @Composable
    private fun SaveButton() {
        // The factory runs only when the view is created. The click listener calls onSaveClicked,
        // which goes through getViewModel, so it reaches the same view model the rows use.
        AndroidView(
            factory = { context ->
                CoreButton(context).apply {
                    type = CoreButton.ButtonType.STANDARD
                    text = context.getString(R.string.wp_generic_save)
                    priority = ButtonPriority.PRIMARY
                    tone = ButtonTone.POSITIVE
                    setDisabled(false)
                    setOnClickListener { v -> onSaveClicked(context, v) }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        )
    }

    @Composable
    private fun LanguageRadioRowView(
        viewModel: LanguagePickerViewModel,
        locale: PELocale,
        showDivider: Boolean = true
    ) {
        val context = LocalContext.current

        // The whole row is the selectable target with the radio-button role. The RadioButton has a
        // null onClick, so a tap anywhere on the row selects the locale, and it is announced as a
        // single control.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.selectable(
                selected = isLocaleSelected(viewModel, locale),
                role = Role.RadioButton,
                onClick = { setLocale(locale) }
            ).padding(4.dp)
        ) {
            RadioButton(
                selected = isLocaleSelected(viewModel, locale),
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = viewModel.getBrandedColor(),
                    disabledColor = Color.Gray
                )
            )

            // A weight of 1 lets the text column fill the width left over after the radio button.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // The title comes first, with the localized name under it in the subtle font
                // style. The true flag is passed straight to localeName.
                MyChartText(
                    text = viewModel.localeTitle(context, locale),
                    modifier = Modifier
                        .wrapContentHeight(Alignment.CenterVertically)
                        .padding(start = 8.dp),
                    fontRamp = FontRamp.Body
                )
                MyChartText(
                    text = viewModel.localeName(context, locale, true),
                    modifier = Modifier
                        .wrapContentHeight(Alignment.CenterVertically)
                        .padding(start = 8.dp),
                    fontRamp = FontRamp.Subtle
                )
            }
        }

        // The divider starts 32dp in, so it lines up past the radio button rather than spanning
        // the full row.
        if (showDivider) {
            Divider(
                startIndent = 32.dp,
                modifier = Modifier.padding(
                    top = 4.dp,
                    bottom = 4.dp,
                    end = 16.dp
                )
            )
        }
    }

    /**
     * Selection is an equality check between the row's locale and the view model's current locale
     * value. Because only one value is held, at most one row shows as selected.
     */
    private fun isLocaleSelected(
        viewModel: LanguagePickerViewModel,
        locale: PELocale
    ) = locale == viewModel.getLocaleState().value

    private fun setLocale(
        locale: PELocale
    ) {
        // This changes only the in-memory selection. Nothing is saved until saveSelectedLocale
        // runs from the save button.
        getViewModel().getLocaleState().value = locale
    }

    /**
     * requireContext throws if the fragment is not attached, so the first call must happen while
     * attached. onCreateView makes that first call.
     */
    private fun getViewModel() = viewModel ?: LanguagePickerViewModel(
        requireContext()
    ).also { viewModel = it }

    /**
     * A parent fragment that is a host takes priority over the activity. If neither one is a host,
     * the title is not set, and handleUnsavedChanges receives null.
     */
    private fun findComponentHost(): IComponentHost? =
        when {
            parentFragment is IComponentHost -> parentFragment as? IComponentHost
            activity is IComponentHost -> activity as? IComponentHost
            else -> null
        }

    /**
     * Saving uses the fragment manager of this fragment's parent, the same one passed when
     * handling unsaved changes.
     */
    private fun onSaveClicked(context: Context, view: View) {
        getViewModel().saveSelectedLocale(context, parentFragmentManager)
    }
}
