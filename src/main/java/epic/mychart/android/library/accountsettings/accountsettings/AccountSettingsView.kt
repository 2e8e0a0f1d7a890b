/*
 * Shows an account settings screen as a Compose view component, drawing grouped setting rows from
 * a lazily created AccountSettingsManager and sending row taps back to each setting's own
 * navigation. Two broadcast receivers are registered in onCreate and unregistered in onDestroy.
 * One passes push-registration results to every PushNotificationSetting; the other resets the
 * manager. onResume can reset the manager, then always refreshes the groups, so the rows are
 * rebuilt each time the screen comes back. Settings that open other activities go through
 * launchForResult, which keeps one pending callback that the registered result launcher calls.
 * Companion factories build launch intents whose extras travel in the component's arguments.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.MyChartToggleSwitch
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.ToggleSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.BaseSettingItem
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * A view component for displaying account settings screen as native Compose UI.
 */
class AccountSettingsView : ComposableViewComponent() {
    // Whether the settings should be reset on the next resume; read and cleared on the next
    // onResume, which then resets the manager before refreshing the groups.
    var pendingRefresh = false

    /**
     * Created on first read, and createViewModel calls requireContext, so nothing may read it
     * before the component has a context; the receivers, lifecycle methods and composition all
     * read it only after creation.
     */
    private val viewModel: AccountSettingsManager by lazy {
        createViewModel()
    }

    /**
     * Runs once, through the lazy delegate above; it passes false as the manager's first argument
     * along with the current context.
     */
    private fun createViewModel(): AccountSettingsManager {
        return AccountSettingsManager(false, requireContext())
    }

    /**
     * Reacts to the push-registration-complete broadcast. A toast appears only when the result
     * extra is present and false; a missing extra shows nothing. Either way the intent is still
     * forwarded to the push settings below.
     */
    private val pushNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT")) {
                val result = intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)
                if (!result) {
                    Toast.makeText(context, R.string.wp_account_settings_push_registration_failed_message, Toast.LENGTH_SHORT).show()
                }
            }

            // Find all the PNSs.
            val settings = viewModel.settingGroups.flatMap { it.items }
            // Flattens the items of every group, including groups and items hidden by the enabled
            // filters, so each push setting hears the result. The settings receive
            // requireContext(), not the broadcast's context.
            settings.filterIsInstance<PushNotificationSetting>()
                .forEach { it.onRegistrationResult(requireContext(), intent) }
        }
    }

    /**
     * Handles the external refresh request by resetting the manager with the broadcast's context.
     * Unlike onResume, it does not call refreshGroups afterwards.
     */
    private val refreshAccountSettingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Refresh the layout.
            viewModel.reset(context)
        }
    }

    /****************************************
     * region Activity Result Management
     ***************************************/

    private var onActivityResult: ((result: ActivityResult) -> Unit)? = null

    /**
     * Registered in a property initializer, so the registration happens before the component
     * reaches STARTED, which the Activity Result API requires. Every result is passed to
     * deliverActivityResult.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        deliverActivityResult(it)
    }

    /**
     * Calls whichever listener launchForResult stored most recently. If none was ever set, the
     * result is dropped. The listener is not cleared afterwards, so it stays in place until the
     * next launch replaces it.
     */
    private fun deliverActivityResult(result: ActivityResult) {
        onActivityResult?.invoke(result)
    }

    /**
     * endregion
     ***********************************************/

    //region ComposableViewComponent Override Methods.
    @Composable
    override fun getTitle(): String {
        // The title is the account-settings feature name, resolved with the composition's context.
        return BaseFeatureType.ACCOUNT_SETTINGS.getName(LocalContext.current)
    }

    /**
     * Tells the base component to resolve the user before showing this screen.
     */
    override fun shouldResolveUser(): Boolean = true

    /**
     * Tells the base component to hide its close button for this screen.
     */
    override fun showCloseButton(): Boolean = false

    @Composable
    override fun ComposableContent(paddingAmt: Float) {
        // Passes the base class's padding amount on; showAccountSettings uses it as the height in
        // dp of the top spacer.
        showAccountSettings(viewModel, paddingAmt)
    }

    /**
     * endregion
     ***************************************/

    /*==========================================
     * region Fragment Lifecycle Methods
     ========================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate runs first. Both receivers are then registered, so they are live for
        // as long as the component is created and are paired with the unregister calls in
        // onDestroy.
        super.onCreate(savedInstanceState)

        // Register for push notification registration event.
        BroadcastManager.registerReceiverForAction(
            requireContext(),
            pushNotificationReceiver,
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE"
        )
        // Register a broadcast to refresh account settings.
        BroadcastManager.registerReceiverForAction(
            requireContext(),
            refreshAccountSettingsReceiver,
            "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
        )
    }

    override fun onDestroy() {
        // Unregistration uses requireContext, so the component must still be attached when
        // onDestroy runs.
        super.onDestroy()
        // Unregister the broadcast receivers.
        BroadcastManager.unregisterReceiver(requireContext(), pushNotificationReceiver)
        // Without this, refresh broadcasts would keep reaching a destroyed component and reset its
        // manager.
        BroadcastManager.unregisterReceiver(requireContext(), refreshAccountSettingsReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reset, so a later resume does not reset again unless the
        // flag is set anew.
        if (pendingRefresh) {
            pendingRefresh = false
            // The reset comes before refreshGroups, so the refresh works on fresh state.
            viewModel.reset(requireContext())
        }

        // Runs on every resume, including the first one after creation.
        viewModel.refreshGroups(requireContext())
    }

    /**
     * endregion
     ***************************************/

    /*==========================================
     * region -Compose- Account Settings View
     ========================================*/

    @Composable
    fun showAccountSettings(viewModel: AccountSettingsManager, spacing: Float) {
        // The theme supplies the branded background color and the spinner tint used below.
        val theme = PEThemeProvider.getCurrentTheme()
        val context = LocalContext.current

        // The Box stacks its children, so the loading overlay declared after the column draws on
        // top of it.
        Box(modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                Color(
                    theme.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.BACKGROUND_COLOR
                    )
                )
            )
        ) {

            // The padding is applied before verticalScroll, so it sits outside the scrolling area.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 8.dp)
                    .verticalScroll(expandBasedOnColumn())
            ) {

                // Top gap taken from the caller; for example, a spacing of 16f gives a 16.dp
                // spacer.
                Spacer(modifier = Modifier.height(spacing.dp))

                // No groups are drawn until the manager marks the sections visible; the two
                // spacers still render.
                if (viewModel.sectionsVisible.value) {
                    // In preview mode every group is shown, whatever its allEnabledState. The
                    // index counts the filtered list, so gaps fall only between visible groups.
                    // For example, with three groups and the middle one disabled, two groups show
                    // with one 28.dp gap.
                    viewModel.settingGroups.filter { viewModel.isPreviewEnabled() || it.allEnabledState.value }
                        .forEachIndexed { index, group ->
                            // Spacer between each group.
                            if (index > 0) {
                                Spacer(modifier = Modifier.height(28.dp))
                            }

                            showAccountSettingsGroup(viewModel, group)
                        }
                }

                Spacer(modifier = Modifier.height(16.dp))
            }

            // A box used to block user interaction during loading.
            if (viewModel.loadingState.value || viewModel.preferencesLoading.value
                || viewModel.twoFactorLoading.value || viewModel.deviceLoading.value) {
                // Any one of the four loading flags is enough to show the dimmed full-size layer
                // with a centered spinner in the tint color.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0f, 0f, 0f, 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = Color(
                            theme.getBrandedColor(
                                context,
                                IPETheme.BrandedColor.TINT_COLOR
                            )
                        )
                    )
                }
            }
        }
    }

    @Composable
    private fun showAccountSettingsGroup(viewModel: AccountSettingsManager, group: SettingsGroup) {
        // The group header is marked as a heading, so screen readers can jump between groups.
        Column {
            MyChartText(
                group.header,
                modifier = Modifier.semantics { heading() },
                fontRamp = FontRamp.H3
            )

            // Apply any group options.
            group.options?.let { options ->
                val callbackSet = group.callback != null
                // Keyed on the group, the manager and this component, so the same click lambda is
                // reused across recompositions until one of those changes.
                val onClick: () -> Unit = remember(group, viewModel, this@AccountSettingsView) {
                    {
                        group.callback?.invoke(viewModel, this@AccountSettingsView)
                    }
                }

                // The options text is clickable only when the group has a callback; otherwise it
                // is plain text.
                MyChartText(options, modifier = Modifier.clickable(
                    enabled = callbackSet,
                    onClick = onClick
                ))
            }

            // The card spans the full width, 12.dp below the header or options text.
            MyChartCard(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                false
            ) {

                Column(
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 8.dp),
                ) {
                    // Show all the items in this group.
                    group.items.filter { viewModel.isPreviewEnabled() || it.enabledState.value }
                        .forEachIndexed { index, item ->
                            // Insert a divider between each item.
                            if (index > 0) {
                                // A 1.dp light-gray line with 8.dp above and below. Because the
                                // index counts only visible items, no divider comes before the
                                // first visible item.
                                Box(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)) {
                                    Spacer(
                                        modifier = Modifier
                                            .height(1.dp)
                                            .background(Color.LightGray)
                                            .fillMaxWidth()
                                    )
                                }
                            }

                            // Show the individual features.
                            showAccountSettingEntry(item)
                        }
                }
            }
        }
    }

    /**
     * Lays out one setting row: text on the left, and on the right an arrow or a toggle status.
     * The whole row is one accessibility node.
     */
    @Composable
    private fun showAccountSettingEntry(setting: SettingItem) {
        val theme = PEThemeProvider.getCurrentTheme()
        val interactionSource = remember { MutableInteractionSource() }
        // Rows with a description or pending text align to the top, so the trailing column lines
        // up with the title. A row with only a title is centered vertically.
        Row(verticalAlignment = if (setting.descriptionState.value != null
            || setting.pendingState.value != null)  Alignment.Top else Alignment.CenterVertically,
            modifier = Modifier
                .height(IntrinsicSize.Max)
                .heightIn(min = 52.dp)
                .padding(top = 6.dp, bottom = 6.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    // A toggle row without an inline switch opens a new page.
                    onClickLabel = if (setting is ToggleSettingItem && !setting.loadingState.value) {
                        // This click label is used only for toggle rows whose loadingState is
                        // false.
                        stringResource(R.string.wp_account_settings_toggle_new_page_ax)
                    } else {
                        null
                    }
                ) {
                    // Navigate to the setting.
                    setting.navigateToSetting(this@AccountSettingsView)
                }
                .indication(
                    interactionSource,
                    ripple(
                        color = Color(
                            theme.getBrandedColor(
                                LocalContext.current,
                                IPETheme.BrandedColor.TINT_COLOR
                            )
                        )
                    )
                )
                // Merge the row's children into a single semantics node.
                .semantics(true) {}
                // Expose toggle rows as toggleable.
                .then(
                    if (setting is ToggleSettingItem) {
                        // Exposes the on/off state to accessibility. Changing the value does not
                        // flip toggleState; it navigates to the setting, the same as a row tap.
                        Modifier.toggleable(
                            value = setting.toggleState.value,
                            enabled = true,
                            onValueChange = {
                                setting.navigateToSetting(this@AccountSettingsView)
                            }
                        )
                    } else {
                        Modifier
                    }
                )
                // Replace the row's semantics with one description built from all the entry fields.
                .clearAndSetSemantics {
                    // The merged children's semantics are dropped and replaced by one label. For a
                    // toggle that is on, with no description or pending text, the label is the
                    // title, a newline, and the "on" string.
                    contentDescription = buildAccessibilityLabel(setting, requireContext())
                }
        ) {
            // Weight 1f gives the text column all the width the trailing column leaves.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // Add in the setting title itself.
                MyChartText(setting.titleState.value ?: "", fontRamp = FontRamp.Body)
                // Build the description with bold text. Drop if not present.
                setting.descriptionState.value?.let { descriptionStr ->
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                descriptionStr,
                                FontRamp.Subtle,
                                listOf(
                                    MyChartTextSegmentAttribute.BOLD
                                )
                            )
                        ),
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // Add the pending text if there is one.
                setting.pendingState.value?.let { pendingStr ->
                    MyChartText(
                        pendingStr,
                        modifier = Modifier.padding(top = 8.dp),
                        fontRamp = FontRamp.Subtle
                    )
                }
            }

            // The trailing column is at least 48.dp wide. It fills the row height, which the row's
            // IntrinsicSize.Max sets to the taller child, so the weighted spacers inside can
            // center its content.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 16.dp, end = 4.dp)
                    .widthIn(min = 48.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // BaseSettingItem is checked first. A setting that is neither type gets an empty
                // trailing column.
                if (setting is BaseSettingItem) {
                    // Base Setting - Shows arrow to detail entry page.
                    ShowButtonDetailEntry()
                } else if (setting is ToggleSettingItem) {
                    // Toggle Setting - Show on or off status arrow to detail entry page.
                    ShowToggleDetailEntry(setting = setting)
                }
            }
        }
    }

    @Composable
    private fun ColumnScope.ShowToggleDetailEntry(setting: ToggleSettingItem) {
        // When loadingState is true, an inline switch replaces the status text and arrow.
        if (setting.loadingState.value) {
            // Show the inline toggle switch.
            if (setting.pendingState.value == null && setting.descriptionState.value == null) {
                // The spacer above the switch is added only for title-only rows; with it the
                // switch is centered, and without it the switch sits at the top next to the title.
                Spacer(modifier = Modifier.weight(1f))
            }
            // Shows toggleState.value as the switch position, using the current theme.
            MyChartToggleSwitch(
                LocalContext.current,
                setting.toggleState.value,
                PEThemeProvider.getCurrentTheme()
            )
            // The spacer below pushes the switch up: to the center when the top spacer is present,
            // to the top when it is not.
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // When the toggle is on, a white checkmark in a circle of the positive color is shown,
            // followed by bold "on" text in the same color.
            if (setting.toggleState.value) {
                // Show a checkmark and "on" in the positive color.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The theme supplies the positive color for the checkmark circle.
                    val theme = PEThemeProvider.getCurrentTheme()
                    // A 28.dp image with 4.dp padding applied before the background, so the
                    // colored circle is 20.dp across. It is decorative; the row's label already
                    // carries the state.
                    Image(
                        painter = painterResource(id = R.drawable.wp_checkmark),
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp, 28.dp)
                            .padding(4.dp)
                            .background(
                                Color(
                                    theme.getBrandedColor(
                                        LocalContext.current,
                                        IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR
                                    )
                                ),
                                CircleShape
                            ),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                    // One bold segment in the Subtle ramp, colored with the positive semantic
                    // color.
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                LocalContext.current.getString(R.string.wp_account_settings_toggle_on),
                                FontRamp.Subtle,
                                listOf(MyChartTextSegmentAttribute.BOLD),
                                PEThemeProvider.getCurrentTheme().getBrandedColor(
                                    LocalContext.current,
                                    IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR
                                )
                            )
                        )
                    )
                }
            } else {
                // Show "off".
                MyChartText(R.string.wp_account_settings_toggle_off, fontRamp = FontRamp.Subtle)
            }
            // The equal spacers above and below the arrow center it vertically, under the status.
            Spacer(modifier = Modifier.weight(1f))
            // A gray decorative arrow showing that the row opens a detail page.
            Image(
                painter = painterResource(id = R.drawable.arrowrightsmall),
                contentDescription = null,
                modifier = Modifier.size(28.dp, 28.dp),
                colorFilter = ColorFilter.tint(Color.Gray)
            )
            // Matches the spacer above, so the arrow stays centered.
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    /**
     * Draws only the gray arrow, centered vertically by the two weighted spacers, for rows that
     * open a detail page.
     */
    @Composable
    private fun ColumnScope.ShowButtonDetailEntry() {
        // Shares the free height equally with the spacer below.
        Spacer(modifier = Modifier.weight(1f))
        // Decorative, so it has no content description; the row's label describes the setting.
        Image(
            painter = painterResource(id = R.drawable.arrowrightsmall),
            contentDescription = null,
            modifier = Modifier.size(28.dp, 28.dp),
            colorFilter = ColorFilter.tint(Color.Gray)
        )
        // Matches the spacer above the arrow.
        Spacer(modifier = Modifier.weight(1f))
    }

    /**
     * endregion
     ***************************************/

    /*==========================================
     * region Utilities
     ========================================*/
    /**
     * A helper function to display an activity for result.
     *
     * @param intent The intent to launch.
     * @param listener The callback when the activity finishes.
     */
    fun launchForResult(intent: Intent, listener: (ActivityResult) -> Unit) {
        // Only one listener is kept. Launching again before the first result arrives replaces it,
        // so the earlier result goes to the newer listener.
        onActivityResult = listener
        // Launches through the launcher registered at construction; the result comes back through
        // deliverActivityResult.
        resultLauncher.launch(intent)
    }

    /**
     * endregion
     ***********************************************/

    /*==========================================
     * region Accessibility
     ========================================*/

    // Build the string that contains all the text for the accessibility focus.
    private fun buildAccessibilityLabel(setting: SettingItem, context: Context): String {
        // Joins the parts with newlines in a fixed order: the title, then on/off for toggles, then
        // the description, then the pending text. Absent description or pending text adds nothing,
        // not even a newline.
        return buildString {
            // Always the first part, with no newline before it.
            append(setting.titleState.value)
            // Only toggle rows add an on/off part, and it uses the accessibility variants of the
            // on and off strings.
            if (setting is ToggleSettingItem) {
                // Picks the on or off accessibility string from the current toggleState.
                val onOrOff = if (setting.toggleState.value) {
                    context.getString(R.string.wp_account_settings_toggle_on_ax)
                } else {
                    context.getString(R.string.wp_account_settings_toggle_off_ax)
                }
                // The newline separates each added part from the one before it.
                append("\n")
                append(onOrOff)
            }
            // Appended only when a description is present.
            setting.descriptionState.value?.let { descriptionStr ->
                append("\n")
                append(descriptionStr)
            }
            // Appended only when pending text is present, and always last.
            setting.pendingState.value?.let { pendingStr ->
                append("\n")
                append(pendingStr)
            }
        }
    }

    /**
     * endregion
     ***************************************/

    companion object {
        /**
         * Creates an intent that will launch an AccountSettingsView activity.
         *
         * @param context: The context from which to create the intent.
         */
        @JvmStatic
        fun makeIntent(context: Context): Intent = makeIntentWithPassword(context, null)

        /**
         * Creates an intent that will launch an AccountSettingsView activity with a
         * verified password.
         */
        fun makeIntentWithPassword(context: Context, password: String?) : Intent {
            // Wraps a new instance of this view in the component activity's intent. makeIntent
            // passes null, which gives an empty arguments bundle.
            return ComponentActivity.createIntent(
                context,
                AccountSettingsView().apply {
                    // The arguments are set before the intent is created, so they go with the
                    // instance.
                    arguments = Bundle().apply {
                        password?.let {
                            // Added only when a password is given; with null the key is absent,
                            // not empty.
                            putString("EXTRA_VERIFIED_PASSWORD", it)
                        }
                    }
                }
            )
        }

    /**
     * Creates an intent that will immediately launch passcode settings.
     *
     * @param context: The context from which to create the intent.
     */
    @JvmStatic
    fun makePasscodeSetupIntent(context: Context): Intent =
        ComponentActivity.createIntent(
            context,
            AccountSettingsView().apply {
                // Unlike the password factory, this bundle always holds exactly one extra.
                arguments = Bundle().apply {
                    // Sets the flag to open passcode settings at once; it is always stored as
                    // true.
                    putBoolean("EXTRA_OPEN_PASSCODE_IMMEDIATELY", true)
                }
            }
        )
    }
}
