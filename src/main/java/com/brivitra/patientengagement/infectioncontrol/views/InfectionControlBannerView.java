// The card the COVID status screen shows per section (vaccines, test results, screenings): an icon, status lines, the source organization and an action banner.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;

/**
 * A vertical card inflated from one layout; sections subclass it and override applyStatus, calling
 * super first so the theme is stored before they bind the title, icon and custom subtext. Every
 * alert passes through showAlertFrame, which draws nothing while actions are disabled. As a
 * result, setActionsEnabled(false) and applyPreloginMode both hide the current banner and block
 * later ones.
 */
public class InfectionControlBannerView extends LinearLayout {

    /** The tone of the action banner. */
    public enum AlertType {
        /**
         * Also the fallback tone: any type other than WARNING and SUCCESS gets the informational
         * branded color.
         */
        INFORMATIONAL,
        WARNING,
        SUCCESS
    }

    @Nullable
    protected final PatientContext sessionContext;
    @Nullable
    protected final CovidStatusActionListener actionListener;
    /** Read-only cards (before sign-in) show no actions. */
    protected final boolean readOnly;

    /**
     * The tap target that flips subtextCollapsed; the flip only shows or hides
     * customSubtextContainer, and the standard subtext line is unaffected.
     */
    protected final View focusView;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final ViewGroup customSubtextContainer;
    private final TextView nextDateView;
    private final TextView lastDoseDateView;
    private final TextView subtextView;
    private final TextView orgView;
    private final View alertView;
    private final TextView alertTitleView;
    private final TextView alertMessageView;
    private final ProgressBar alertProgress;
    private final Button alertPrimaryButton;
    private final Button alertSecondaryButton;

    @Nullable
    private IPETheme theme;
    /**
     * Starts true, so alerts show until setActionsEnabled(false) or applyPreloginMode turns them
     * off; only setActionsEnabled(true) turns them back on.
     */
    private boolean actionsEnabled = true;
    /**
     * Starts true, so a custom subtext added before any tap is hidden.
     */
    private boolean subtextCollapsed = true;
    /**
     * Kept so that setOrg, which may run after this flag is set, can make the organization line
     * unclickable again.
     */
    private boolean preloginMode;

    public InfectionControlBannerView(@NonNull Context context, @Nullable PatientContext patientContext,
                                      @Nullable CovidStatusActionListener actionListener, boolean readOnly) {
        super(context);
        this.sessionContext = patientContext;
        this.actionListener = actionListener;
        this.readOnly = readOnly;
        setOrientation(VERTICAL);
        // With attachToRoot true, the inflater adds the layout to this view and returns this view,
        // so every lookup below searches the card's own hierarchy.
        View root = LayoutInflater.from(context).inflate(R.layout.wp_infection_control_banner_view, this, true);
        focusView = root.findViewById(R.id.wp_infection_control_banner_focus);
        iconView = root.findViewById(R.id.wp_infection_control_banner_icon);
        titleView = root.findViewById(R.id.wp_infection_control_banner_title);
        nextDateView = root.findViewById(R.id.wp_infection_control_banner_next_date);
        lastDoseDateView = root.findViewById(R.id.wp_infection_control_banner_last_dose_date);
        subtextView = root.findViewById(R.id.wp_infection_control_banner_subtext);
        customSubtextContainer = root.findViewById(R.id.wp_infection_control_banner_custom_subtext);
        orgView = root.findViewById(R.id.wp_infection_control_banner_org);
        alertView = root.findViewById(R.id.wp_infection_control_banner_alert);
        alertTitleView = root.findViewById(R.id.wp_infection_control_banner_alert_title);
        alertMessageView = root.findViewById(R.id.wp_infection_control_banner_alert_message);
        alertProgress = root.findViewById(R.id.wp_infection_control_banner_alert_progress);
        alertPrimaryButton = root.findViewById(R.id.wp_infection_control_banner_alert_primary_button);
        alertSecondaryButton = root.findViewById(R.id.wp_infection_control_banner_alert_secondary_button);
        // A tap on the card shows or hides its details (the vaccine list, the test history).
        focusView.setOnClickListener(v -> setSubtextCollapsed(!subtextCollapsed));
    }

    /** Binds the card to the status; the sections override it. */
    public void setStatus(@NonNull CovidStatus status, @Nullable IPETheme theme) {
        applyStatus(status, theme);
    }

    public void applyStatus(@NonNull CovidStatus status, @Nullable IPETheme theme) {
        // Subclasses reach this through super.applyStatus; getAlertColor reads the stored field,
        // not the argument, so this must run before any banner is shown.
        setTheme(theme);
    }

    public void setTheme(@Nullable IPETheme theme) {
        this.theme = theme;
    }

    /** Before sign-in the card only shows: no actions, no organization popup. */
    public void applyPreloginMode() {
        preloginMode = true;
        setActionsEnabled(false);
        // Blocks taps on an organization line set earlier; setOrg handles lines set later.
        orgView.setClickable(false);
    }

    /** Without actions the action banner stays hidden. */
    public void setActionsEnabled(boolean enabled) {
        actionsEnabled = enabled;
        if (!enabled) {
            // Hides only the banner frame; its title, message and buttons keep their values until
            // the next show call rewrites them.
            hideAlert();
        }
    }

    public void setContent(String statusText, @Nullable String nextDateText, @Nullable String lastDoseDateText,
                           @Nullable String subtext, @DrawableRes int iconRes, @Nullable Integer color) {
        titleView.setText(statusText);
        // A null color leaves the title's current color, so a card rebound without a color keeps
        // the color an earlier call set.
        if (color != null) {
            titleView.setTextColor(color);
        }
        // Each line hides itself when its text is null or empty, so passing null for both dates
        // gives a card with only a title and subtext.
        setLine(nextDateView, nextDateText);
        setLine(lastDoseDateView, lastDoseDateText);
        setLine(subtextView, subtext);
        iconView.setImageResource(iconRes);
    }

    public void bindStatus(String statusText, @Nullable String subtext, @DrawableRes int iconRes, @Nullable Integer color) {
        setContent(statusText, null, null, subtext, iconRes, color);
    }

    /** Names the organization the section comes from; a tap tells about it. */
    public void setOrg(@Nullable PEOrganizationInfo org) {
        // A missing organization or a missing name hides the whole line, rather than filling the
        // format string with a null name.
        if (org == null || org.getOrganizationName() == null) {
            orgView.setVisibility(GONE);
            return;
        }
        orgView.setText(getContext().getString(R.string.wp_infection_control_banner_org_source, org.getOrganizationName()));
        orgView.setOnClickListener(v -> InfectionControlHelper.openOrganization(getContext(), org));
        // Must come after setOnClickListener, which on Android makes a view clickable again; for
        // example, applyPreloginMode followed by setOrg leaves the line visible but not tappable.
        orgView.setClickable(!preloginMode);
        orgView.setVisibility(VISIBLE);
    }

    public void setCustomSubtext(View view) {
        // The container holds at most one view; replacing rather than adding lets a section rebind
        // without stacking old lists.
        customSubtextContainer.removeAllViews();
        customSubtextContainer.addView(view);
        // The new view takes the card's current collapse state, so it starts hidden until the card
        // is tapped or the section expands it.
        customSubtextContainer.setVisibility(subtextCollapsed ? GONE : VISIBLE);
    }

    public void setSubtextCollapsed(boolean collapsed) {
        subtextCollapsed = collapsed;
        // With no custom view the state still changes, so a view added later picks it up in
        // setCustomSubtext.
        if (customSubtextContainer.getChildCount() > 0) {
            customSubtextContainer.setVisibility(collapsed ? GONE : VISIBLE);
        }
    }

    /** A banner with a message only. */
    public void setBannerText(String text, AlertType type) {
        // No title, no button and no spinner; going through showProgressAlert also clears a
        // secondary button left by an earlier two-button alert.
        showProgressAlert(null, text, null, null, type, false);
    }

    public void showAlert(@Nullable String title, @Nullable String message, @Nullable String buttonText,
                          @Nullable View.OnClickListener listener, AlertType type) {
        showTwoButtonAlert(title, message, buttonText, listener, null, null, type);
    }

    public void showTwoButtonAlert(@Nullable String title, @Nullable String message,
                                   @Nullable String primaryText, @Nullable View.OnClickListener primaryListener,
                                   @Nullable String secondaryText, @Nullable View.OnClickListener secondaryListener,
                                   AlertType type) {
        // When actions are off nothing is written, buttons included, so the old texts and
        // listeners stay as they were.
        if (!showAlertFrame(title, message, type, false)) {
            return;
        }
        setButton(alertPrimaryButton, primaryText, primaryListener);
        setButton(alertSecondaryButton, secondaryText, secondaryListener);
    }

    public void showProgressAlert(@Nullable String title, @Nullable String message, @Nullable String buttonText,
                                  @Nullable View.OnClickListener listener, AlertType type, boolean showProgress) {
        if (!showAlertFrame(title, message, type, showProgress)) {
            return;
        }
        setButton(alertPrimaryButton, buttonText, listener);
        // Clears any secondary button left by an earlier two-button alert.
        setButton(alertSecondaryButton, null, null);
    }

    public void hideAlert() {
        alertView.setVisibility(GONE);
    }

    /**
     * Writes the part shared by every banner and reports whether the caller may go on to set
     * buttons; false means actions are disabled and the banner is left untouched.
     */
    private boolean showAlertFrame(@Nullable String title, @Nullable String message, AlertType type, boolean showProgress) {
        if (!actionsEnabled) {
            return false;
        }
        setLine(alertTitleView, title);
        setLine(alertMessageView, message);
        alertProgress.setVisibility(showProgress ? VISIBLE : GONE);
        alertView.setBackgroundColor(getAlertColor(type));
        alertView.setVisibility(VISIBLE);
        return true;
    }

    private int getAlertColor(AlertType type) {
        // Without a theme all three tones share one resource color, so WARNING and SUCCESS look
        // the same as INFORMATIONAL.
        if (theme == null) {
            return ContextCompat.getColor(getContext(), R.color.wp_infection_control_alert_background);
        }
        switch (type) {
            case WARNING:
                return theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
            case SUCCESS:
                return theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
            default:
                return theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        }
    }

    private static void setButton(Button button, @Nullable String text, @Nullable View.OnClickListener listener) {
        // Only a null text hides the button; the listener is replaced on each call, so a null
        // listener removes an earlier one.
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(text != null ? VISIBLE : GONE);
    }

    private static void setLine(TextView view, @Nullable String text) {
        view.setText(text);
        // Both null and "" count as absent; for example, an empty subtext collapses its line
        // instead of leaving a blank gap.
        view.setVisibility(text != null && !text.isEmpty() ? VISIBLE : GONE);
    }
}
