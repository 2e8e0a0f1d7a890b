/*
 * Displays one past appointment as a list cell, filling its date, text labels, action buttons and
 * icon row from an AppointmentCellViewModel. The constructors inflate the layout and cache the
 * child views once. setViewModel then drops earlier bindings, writes the labels, rebuilds the icon
 * row and binds the selected observable to updateUnread. It also decides which of the
 * visit-details, notes and questionnaire buttons and their spacers appear. Taps on the cell, the
 * buttons and the community icon are forwarded to the stored view model, and each handler does
 * nothing while no view model is set.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.ViewModelMarker;
import epic.mychart.android.library.shared.ViewModels.DateInfo;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * View that represents a past appointment item.
 * Includes the date, title, status, provider/external labels, and a clickable view.
 */
public class PastAppointmentItemView extends FrameLayout implements ViewModelBindable {

    private DateView dateView;
    private TextView visitNameLabel;
    private TextView visitStatusLabel;
    private TextView dischargeDateLabel;
    private TextView providerExternalLabel;
    private TextView departmentLabel;
    /**
     * Set only by setViewModel and null until an AppointmentCellViewModel arrives; the click
     * handlers and addCommunityIcon check for null before using it.
     */
    private AppointmentCellViewModel viewModel;
    private HorizontalIconTextButton notesButton;
    private HorizontalIconTextButton qnrButton;
    private HorizontalIconTextButton avsButton;
    private LinearLayout appointmentIconLayout;
    private LinearLayout clickableView;
    /**
     * Spacers between the action buttons; their visibility is recomputed at the end of
     * setViewModel from the combination of buttons shown.
     */
    private View avsSpacer;
    private View notesSpacer;
    /**
     * Its visibility doubles as the current unread state: updateUnread shows or hides it, and
     * setViewModel reads it back to decide whether its content description prefixes the cell's
     * accessibility label.
     */
    private View unreadAccessibilityView;

    @Keep
    public PastAppointmentItemView(Context context) {
        // Every constructor runs initViews, so the cell is usable whether it is created in code or
        // inflated from XML.
        super(context);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout and caches each child once, so setViewModel
        // can be called again on a reused cell without repeating the lookups.
        View root = inflate(getContext(), R.layout.wp_apt_item_simple_past, this);
        this.unreadAccessibilityView = root.findViewById(R.id.wp_unread_accessibility_view);
        dateView = root.findViewById(R.id.wp_past_appointment_date_view);
        visitNameLabel = root.findViewById(R.id.wp_appointment_visit_name_label);
        visitStatusLabel = root.findViewById(R.id.wp_appointment_visit_status_label);
        providerExternalLabel = root.findViewById(R.id.wp_provider_external_label);
        departmentLabel = root.findViewById(R.id.wp_department_label);
        appointmentIconLayout = root.findViewById(R.id.wp_appointment_icon_linear_layout);
        clickableView = root.findViewById(R.id.wp_past_appointment_clickable_view);

        dischargeDateLabel = root.findViewById(R.id.wp_appointment_discharge_date_label);

        // NOTES
        notesButton = root.findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        notesSpacer = root.findViewById(R.id.wp_notes_button_spacer_middle);

        //AVS
        avsButton = root.findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        avsSpacer = root.findViewById(R.id.wp_avs_button_spacer_middle);

        //QNR
        qnrButton = root.findViewById(R.id.wp_past_appointment_qnr_icon_text_button);

        // With no current theme, the background stays as the layout defines it.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Builds one tappable icon and appends it to the icon row. The image is the given drawable
     * when there is no view model or community mode is off. Otherwise the organization logo is
     * loaded, using the only child appointment's organization when there is exactly one and an
     * empty OrganizationInfo otherwise. Sizes come from dimension resources in pixels, rounded to
     * whole pixels.
     */
    private void addCommunityIcon(@DrawableRes int iconResource) {
        ImageView icon = new ImageView(getContext());
        int iconSize = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        // A weight of 0 keeps the icon at its fixed square size instead of stretching across the
        // row.
        LinearLayout.LayoutParams layoutArgs = new LinearLayout.LayoutParams(iconSize, iconSize, 0);
        int iconPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        if (viewModel == null || !CommunityUtil.isCommunityEnabled(ContextProvider.getInstance().getCurrentContext())) {
            icon.setImageResource(iconResource);
        } else {
            // Use the single organization if there is exactly one, otherwise an empty organization info.
            OrganizationInfo orgInfo = viewModel.getChildAppointments().size() == 1 ? viewModel.getChildAppointments().get(0) : new OrganizationInfo();
            CommunityUtil.loadOrgLogo(getContext(), orgInfo, icon);
        }
        icon.setLayoutParams(layoutArgs);
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        icon.setClickable(true);

        // Exactly one child appointment gives a description naming that organization; zero or
        // several children give the generic outside-organization text.
        if(viewModel != null && viewModel.getChildAppointments().size() == 1) {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label,
                    viewModel.getChildAppointments().get(0).getOrganizationName()));
        }
        else {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }
        // Tapping the icon opens the appointment through the same null-checked path as an item
        // click.
        icon.setOnClickListener(view -> {
            onItemClicked(view);
        });
        appointmentIconLayout.addView(icon);
    }

    /**
     * Cell becomes bold when unread item is received, sets accessibility
     */
    private void updateUnread(Context context, PastAppointmentItemView cell, Boolean selected, Boolean isUnread) {
        int colorPrimary = UiUtil.getColorFromAttribute(context,
                android.R.attr.textColorPrimary);
        int colorSecondary = UiUtil.getColorFromAttribute(context,
                android.R.attr.textColorSecondary);
        // A null unread flag is treated as read.
        isUnread = isUnread != null ? isUnread : false;

        cell.notesButton.setUnread(isUnread);
        cell.avsButton.setUnread(isUnread);

        // Unread shows the marker and switches the labels to bold with the primary text color.
        // Read reverses both, hiding the marker with INVISIBLE, so it keeps its layout space.
        if (isUnread) {
            this.unreadAccessibilityView.setVisibility(View.VISIBLE);
            cell.visitNameLabel.setTypeface(null, Typeface.BOLD);
            cell.visitStatusLabel.setTypeface(null, Typeface.BOLD);
            cell.dischargeDateLabel.setTextColor(colorPrimary);
            cell.dischargeDateLabel.setTypeface(null, Typeface.BOLD);
            cell.providerExternalLabel.setTextColor(colorPrimary);
            cell.providerExternalLabel.setTypeface(null, Typeface.BOLD);
            cell.departmentLabel.setTextColor(colorPrimary);
            cell.departmentLabel.setTypeface(null, Typeface.BOLD);
        } else {
            this.unreadAccessibilityView.setVisibility(View.INVISIBLE);
            cell.visitNameLabel.setTypeface(null, Typeface.NORMAL);
            cell.visitStatusLabel.setTypeface(null, Typeface.NORMAL);
            cell.dischargeDateLabel.setTextColor(colorSecondary);
            cell.dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
            cell.providerExternalLabel.setTextColor(colorSecondary);
            cell.providerExternalLabel.setTypeface(null, Typeface.NORMAL);
            cell.departmentLabel.setTextColor(colorSecondary);
            cell.departmentLabel.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void onItemClicked(View v) {
        if (viewModel == null) {
            return;
        }

        viewModel.openAppointment();
    }

    /**
     * Clears the row first, so rebinding a reused cell does not stack icons from earlier view
     * models; at most one community icon is added, and only when the appointment is actionable.
     */
    private void updateIcons(AppointmentCellViewModel appointmentCellViewModel) {
        appointmentIconLayout.removeAllViews();
        if (appointmentCellViewModel.isActionable()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
        }
    }

    /**
     * Reached by tapping the whole cell when visit details are shown; the visit-details button's
     * handler below triggers the same view model call.
     */
    private void onCheckInItemClicked(View v)
    {
        if (viewModel == null) {
            return;
        }
        viewModel.onCheckInClicked();
    }

    private void onCheckInButtonClicked(View v)
    {
        if (viewModel != null) {
            viewModel.onCheckInClicked();
        }
    }

    private void onNotesButtonClicked(View v){
        if(viewModel != null) {
            viewModel.onNotesClicked();
        }
    }

    private void onQnrButtonClicked(View v) {
        if(viewModel != null) {
            viewModel.onFeedbackClicked();
        }
    }

    @Override
    public void setViewModel(ViewModelMarker viewModelMarker) {
        // Any other view model type returns early and leaves the previous binding and display
        // unchanged.
        if(!(viewModelMarker instanceof  AppointmentCellViewModel))
            return;

        AppointmentCellViewModel aptItemViewModel = (AppointmentCellViewModel)viewModelMarker;

        this.viewModel = aptItemViewModel;
        final PastAppointmentItemView cell = this;

        // Drops the listeners bound for an earlier view model, so that model's observable changes
        // no longer reach this reused cell.
        PEBindingManager.unbindAll(this);
        final Context ctx = getContext();

        DateInfo dateInfo = aptItemViewModel.getDateInfo();
        // With no date, INVISIBLE keeps the date column's space, so the labels stay aligned with
        // other cells.
        if (dateInfo == null) {
            dateView.setVisibility(View.INVISIBLE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setViewModel(dateInfo);
        }
        ActivityUtils.setLabelText(visitNameLabel, aptItemViewModel.getTitle(ctx));
        ActivityUtils.setLabelText(visitStatusLabel, aptItemViewModel.getSubtitle(ctx));
        ActivityUtils.setLabelText(dischargeDateLabel, aptItemViewModel.getDischargeText(ctx));
        String externalAndProviderText = aptItemViewModel.getProviderText(ctx);
        ActivityUtils.setLabelText(providerExternalLabel, externalAndProviderText);
        String departmentText = aptItemViewModel.getDepartmentText(ctx);
        ActivityUtils.setLabelText(departmentLabel, departmentText);

        updateIcons(aptItemViewModel);
        // The binding stays tied to this view until the next unbindAll, so later unread changes
        // restyle the cell.
        aptItemViewModel.getSelectedObservable().bind(this, (sender, oldValue, selected) -> cell.updateUnread(ctx, sender, oldValue, selected));

        String accessibilityLabel;
        if (aptItemViewModel.getAccessibilityLabel() != null) {
            accessibilityLabel = aptItemViewModel.getAccessibilityLabel().getText(ctx);
        } else {
            accessibilityLabel = null;
        }

        // Appends the discharge text on a new line: a label "Office visit" and discharge text
        // "Discharged today" give "Office visit\nDischarged today". With no base label, the
        // discharge text stands alone.
        String dischargeDate = aptItemViewModel.getDischargeText(getContext());
        if (!StringUtils.isNullOrEmpty(dischargeDate)) {
            accessibilityLabel = accessibilityLabel == null ? dischargeDate : accessibilityLabel + "\n" + dischargeDate;
        }

        // Uses the unread marker's visibility as it stands when this line runs.
        if (unreadAccessibilityView.getVisibility() == VISIBLE) {
            accessibilityLabel = unreadAccessibilityView.getContentDescription() + "\n" + accessibilityLabel;
        }

        clickableView.setContentDescription(accessibilityLabel);

        // With visit details, both the cell and the visit-details button are clickable and the
        // cell is announced as a button. Otherwise the cell stays focusable as a view group, so
        // screen readers still read its label.
        if (aptItemViewModel.isShowVisitDetails()) {
            clickableView.setOnClickListener(v -> cell.onCheckInItemClicked(v));
            AccessibilityUtil.setRole(clickableView, AccessibilityUtil.Role.BUTTON);
            avsButton.setVisibility(VISIBLE);
            avsButton.setViewModel(aptItemViewModel.getVisitDetailsButton());
            avsButton.setOnClickListener(v -> cell.onCheckInButtonClicked(v));
        }
        else {
            // Keep the non-clickable view focusable for accessibility.
            clickableView.setFocusable(true);
            AccessibilityUtil.setRole(clickableView, AccessibilityUtil.Role.VIEW_GROUP);
            avsButton.setVisibility(GONE);
        }

        if(aptItemViewModel.isShowNotes()){
            notesButton.setVisibility(VISIBLE);
            notesButton.setViewModel(aptItemViewModel.getNotesButton());
            notesButton.setOnClickListener(v -> cell.onNotesButtonClicked(v));
        }
        else{
            notesButton.setVisibility(GONE);
        }

        // For example, visit details plus feedback without notes shows this spacer while the notes
        // spacer stays hidden.
        if(aptItemViewModel.isShowVisitDetails() && (aptItemViewModel.isShowNotes() || aptItemViewModel.isShowFeedback())){
            //avs spacer is shown only if there is also a notes and/or qnr button
            avsSpacer.setVisibility(VISIBLE);
        }
        else{
            avsSpacer.setVisibility(GONE);
        }

        if(aptItemViewModel.isShowFeedback())
        {
            qnrButton.setVisibility(VISIBLE);
            qnrButton.setViewModel(aptItemViewModel.getFeedbackButton());
            qnrButton.setOnClickListener(v -> cell.onQnrButtonClicked(v));
        }
        else{
            qnrButton.setVisibility(GONE);
        }

        // For example, notes and feedback without visit details shows this spacer and hides the
        // visit-details spacer.
        if(aptItemViewModel.isShowNotes() && aptItemViewModel.isShowFeedback())
        {
            //notes spacer is shown only if both notes and qnr buttons are shown
            notesSpacer.setVisibility(VISIBLE);
        }
        else{
            notesSpacer.setVisibility(GONE);
        }

    }
}
