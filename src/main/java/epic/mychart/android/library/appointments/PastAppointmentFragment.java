package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.Vitals;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.UnitConverter;

import java.util.List;

/**
 * Fragment that shows the details of a past appointment.
 */
public class PastAppointmentFragment extends BaseFragment {
    private NestedScrollView scrollView;
    private TextView visitTypeView;
    private TextView dateView;
    private TextView providerNameView;
    private TextView departmentNameView;
    private LinearLayout visitSummaryLayout;
    private ImageView extIconView;
    private TextView extOrgView;

    private PastAppointment pastAppointment;

    /**
     * Set in onAttach and cleared in onDetach, so AVS clicks only reach a listener while the
     * fragment is attached.
     */
    private AvsSelectionListener listener;

    public static PastAppointmentFragment newInstance(Appointment appointment) {
        Bundle extras = new Bundle();
        // newInstance and onCreateView must use the same key, or the appointment is never read
        // back.
        extras.putParcelable("epic.mychart.android.library.appointments$appointment", appointment);

        PastAppointmentFragment fragment = new PastAppointmentFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Implement this interface to receive clicks on AVS documents.
     */
    public interface AvsSelectionListener {
        /**
         * Called when an AVS PDF has been chosen.
         * @param avsIndex The index of the selected AVS in this Appointment's list of AVSs.
         */
        void onAvsSelected(int avsIndex);
    }

    /**
     * Called when the Fragment has been attached to its parent Activity.
     * @param context The context that the fragment is being attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AvsSelectionListener; attaching to anything else fails right
        // away instead of on the first PDF click.
        if (!(context instanceof AvsSelectionListener)) {
            throw new ClassCastException(context.toString() +
                    " must implement " + AvsSelectionListener.class.getName());
        }
        listener = (AvsSelectionListener) context;
    }

    /**
     * Called to set up the Fragment's layout.
     * @param inflater The LayoutInflater to use
     * @param container The container that the Fragment's layout will be added to.
     * @param savedInstanceState The passed-in arguments (unused)
     * @return A View to use for this Fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_apt_avs_notes_fragment, container, false);
        scrollView = rootView.findViewById(R.id.wp_PastAppointment_Parent);
        visitTypeView = rootView.findViewById(R.id.wp_PastAppointment_VisitType);
        dateView = rootView.findViewById(R.id.wp_PastAppointment_Date);
        providerNameView = rootView.findViewById(R.id.wp_PastAppointment_ProviderName);
        departmentNameView = rootView.findViewById(R.id.wp_PastAppointment_DepartmentName);
        visitSummaryLayout = rootView.findViewById(R.id.wp_PastAppointment_VisitSummary);
        extIconView = rootView.findViewById(R.id.wp_PastAppointment_ExtIcon);
        extOrgView = rootView.findViewById(R.id.wp_PastAppointment_ExtOrg);

        Bundle arguments = getArguments();
        // With no appointment argument, pastAppointment stays null and populateViews hides the
        // whole scroll view.
        if (arguments != null && arguments.containsKey("epic.mychart.android.library.appointments$appointment")) {
            pastAppointment = arguments.getParcelable("epic.mychart.android.library.appointments$appointment");
        }

        // Themes
        IPETheme theme = ContextProvider.getCurrentTheme();
        // The theme may be null, in which case the layout's own colors stay.
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            scrollView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    /**
     * Called when this Fragment has been detached from its parent Activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held, so a click after
        // detach would find a null listener.
        listener = null;
    }

    /**
     * Called immediately after the Fragment's view is created.
     * @param view The view being returned from onCreateView.
     * @param savedInstanceState The arguments passed in (unused)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are filled only after onCreateView has looked up every field used here.
        populateViews();
    }

    /**
     * Populate the Views with Appointment Data.
     */
    private void populateViews() {
        Context context = getContext();
        // A missing appointment or a detached context hides the content instead of showing partial
        // data.
        if (pastAppointment == null || context == null) {
            scrollView.setVisibility(View.GONE);
            return;
        }
        scrollView.setVisibility(View.VISIBLE);

        // Admissions use their own visit type; other appointments use the regular one.
        String visitTypeStr = pastAppointment.isAdmission() ? pastAppointment.getAdmissionVisitType().getName(context) : pastAppointment.getVisitType().getName(context);
        ActivityUtils.setText(visitTypeView, visitTypeStr);

        Provider provider = pastAppointment.getProvider();
        String providerNameStr = (provider != null) ? provider.getName() : "";
        ActivityUtils.setText(providerNameView, providerNameStr);

        // Admissions take the admission department; otherwise the provider's department, or an
        // empty string with no provider.
        String departmentStr = (pastAppointment.isAdmission()) ? pastAppointment.getAdmissionDepartmentName() : (provider != null) ? provider.getDepartmentName() : "";
        ActivityUtils.setText(departmentNameView, departmentStr);

        String dateTimeStr = "";
        if (pastAppointment.isAdmission()) {
            if (pastAppointment.getAdmissionDate() != null) {
                dateTimeStr += context.getString(R.string.wp_appointment_admission_date_string, DateUtil.formatDateWithType(context, pastAppointment.getAdmissionDate(), DateUtil.DateFormatType.LONG));
            }

            if (pastAppointment.getDischargeDate() != null) {
                // A newline is added only when an admission date came first, so a discharge-only
                // entry starts without a blank line.
                if (!StringUtils.isBlank(dateTimeStr)) {
                    dateTimeStr += "\n";
                }
                dateTimeStr += context.getString(R.string.wp_appointment_discharged_date_string, DateUtil.formatDateWithType(context, pastAppointment.getDischargeDate(), DateUtil.DateFormatType.LONG));
            }
        } else {
            // Date-only appointments show the long date with no time; others show medium date and
            // time.
            dateTimeStr = DateUtil.formatDateWithType(context, pastAppointment.getAppointmentDate(), pastAppointment.isDateOnly() ?
                                                                                     DateUtil.DateFormatType.LONG :
                                                                                     DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        }
        ActivityUtils.setText(dateView, dateTimeStr);

        // External organization names show only with the feature enabled and an external
        // organization.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && pastAppointment.getOrganization().isExternal()) {
            List<OrganizationInfo> orgInfoList = pastAppointment.getOrganizationList();
            // With a null list the icon and name views keep their layout visibility, since neither
            // branch changes them.
            if (orgInfoList != null) {
                extIconView.setVisibility(View.VISIBLE);
                extOrgView.setVisibility(View.VISIBLE);
                StringBuilder afterVisitOrgNames = new StringBuilder();
                for (int i = 0; i < orgInfoList.size(); i++) {
                    afterVisitOrgNames.append(orgInfoList.get(i).getOrganizationName());
                    // Names are joined with newlines and no trailing newline; for example, A and B
                    // give "A\nB".
                    if (i != orgInfoList.size() - 1) {
                        afterVisitOrgNames.append("\n");
                    }
                }
                extOrgView.setText(afterVisitOrgNames.toString());
                CommunityUtil.loadOrgLogo(getContext(), pastAppointment.getOrganization(), extIconView);
            }
        } else {
            extIconView.setVisibility(View.GONE);
            extOrgView.setVisibility(View.GONE);
        }

        // Themes
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            visitTypeView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            providerNameView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Populate the Visit Summary
        // If AVS PDFs are available display them
        // Else Display available sections

        // Without content to show, point to the website instead
        if (!hasContent(pastAppointment)) {
            // No PDFs and restricted or admission content means only a pointer to the website is
            // shown.
            addSeeWebsiteItem(visitSummaryLayout);
        } else if ((pastAppointment.getAvsPdfs() != null) && (pastAppointment.getAvsPdfs().size() > 0)) {
            // PDFs take priority; when any exist, the regular visit sections are not shown.
            addAvsPdfSection();
        } else {
            addVisitSections();
        }
    }

    /**
     * Returns true if the Appointment has any content it needs to display, else false.
     * @param appointment The Appointment to check
     * @return True if the Appointment has any content it needs to display, else false.
     */
    private boolean hasContent(PastAppointment appointment) {
        // Any AVS PDF counts as content, even if the summary or detail is restricted.
        if (appointment.getAvsPdfs() != null && appointment.getAvsPdfs().size() > 0) {
            return true;
        }

        // Without PDFs, content needs both summary and detail unrestricted and the visit must not
        // be an admission.
        return !appointment.isSummaryRestricted() && !appointment.isDetailRestricted() && !appointment.isAdmission();
    }

    /**
     * Add the AVS PDFs to the visitSummaryLayout
     */
    private void addAvsPdfSection() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // One drawable is shared by all PDF rows, and it is tinted once before the loop.
        Drawable pdfImage = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_statements);
        UiUtil.tintDrawable(getContext(), pdfImage);

        LayoutInflater inflater = activity.getLayoutInflater();
        List<AvsPdf> pdfs = pastAppointment.getAvsPdfs();
        for (int i = 0; i < pdfs.size(); i++) {
            final AvsPdf pdf = pdfs.get(i);
            // The index is copied into a final local so each click listener reports its own
            // position.
            final int index = i;
            addClickableSection(inflater,
                    visitSummaryLayout,
                    null,
                    pdf.toString(),
                    pdfImage,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This reports the index in the appointment's PDF list, which the host
                            // uses to pick the document.
                            listener.onAvsSelected(index);
                        }
                    });
        }
    }

    /**
     * Add the Visit Sections to the layout.
     */
    private void addVisitSections() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();

        List<PastAppointment.SectionType> sections = pastAppointment.getSections();
        // Sections are added in the order getSections returns them.
        for (PastAppointment.SectionType type : sections) {
            switch (type) {
                case ReasonForVisit: {
                    int reasonCount = pastAppointment.getReasonsForVisit().size();
                    // The plural title follows the count; for example, one reason gives the
                    // singular form.
                    String reasonTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_reasons, reasonCount);

                    addTextListSection(inflater, visitSummaryLayout, reasonTitle, pastAppointment.getReasonsForVisit());
                    break;
                }
                case Diagnosis: {
                    int diagnosesCount = pastAppointment.getDiagnoses().size();
                    String diagnosesTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_diagnosis, diagnosesCount);

                    addTextListSection(inflater, visitSummaryLayout, diagnosesTitle, pastAppointment.getDiagnoses());
                    break;
                }
                case PatientInstructions: {
                    String patInstructionsTitle = getString(R.string.wp_pastappointment_patientinstructions);

                    addSimpleSection(inflater, visitSummaryLayout, patInstructionsTitle, pastAppointment.getPatientInstructions());
                    break;
                }
                case FollowUp: {
                    String followUpTitle = getString(R.string.wp_pastappointment_followupinstructions);
                    addSimpleSection(inflater, visitSummaryLayout, followUpTitle, pastAppointment.getFollowUpInstructions());
                    break;
                }
                case Medications: {
                    int numMeds = pastAppointment.getMedications().size();
                    String medsTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_medications, numMeds);

                    addMedicationsSection(inflater, visitSummaryLayout, medsTitle, pastAppointment.getMedications());
                    break;
                }
                case Vitals: {
                    addVitalsSection(inflater, visitSummaryLayout);
                    break;
                }
            }
        }
    }

    /**
     * Adds a section with simple text to the provided layout.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new section will be added to.
     * @param title Text that will be displayed as the section heading.
     * @param simpleText Text that will be added in the section.
     */
    private void addSimpleSection(LayoutInflater inflater, ViewGroup parentLayout, String title, String simpleText) {
        addClickableSection(inflater, parentLayout, title, simpleText, null, null);
    }

    /**
     * Adds a section with a list of text to the provided layout.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new section will be added to.
     * @param title Text that will be displayed as the section heading.
     * @param listItems List of items whose text is displayed in the section.
     */
    private void addTextListSection(LayoutInflater inflater, ViewGroup parentLayout, String title, List<?> listItems) {
        LinearLayout listLayout = createSectionLayout(inflater, parentLayout, title, null);
        int numItems = listItems.size();
        // An empty list still adds one item with empty text, which addDetailItem shows as the
        // no-data message.
        if (numItems > 0) {
            for (int i = 0; i < numItems; ++i) {
                // Separators go only between items, so n items get n-1 separators.
                if (i != 0) {
                    listLayout.addView(inflater.inflate(R.layout.wp_thin_separator, parentLayout, false));
                }
                String listItem = listItems.get(i).toString();
                // A blank item is skipped, but its separator has already been added.
                if (!StringUtils.isBlank(listItem)) {
                    addDetailItem(inflater, listLayout, listItem);
                }
            }
        } else {
            addDetailItem(inflater, listLayout, "");
        }
    }

    /**
     * Adds a section with a list of medications to the provided layout, marking possible duplicates with a warning.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new section will be added to.
     * @param title Text that will be displayed as the section heading.
     * @param warningItems The case for this is specifically for a list of medications which contains a warning item.
     */
    private void addMedicationsSection(LayoutInflater inflater, ViewGroup parentLayout, String title, List<Medication> warningItems) {
        // Without the MEDSREVIEW security point, the whole medications section is left out.
        if (!WPUser.hasSecurityPointForPatient("MEDSREVIEW", WPUser.getCurrentPatient())) {
            return;
        }

        // With no flagged duplicates, the plain list layout is used and the warning header is
        // never shown.
        if (!hasWarningMedication(warningItems)) {
            addTextListSection(inflater, parentLayout, title, warningItems);
            return;
        }
        View childView = inflater.inflate(R.layout.wp_apt_past_medications, parentLayout, false);
        TextView titleView = childView.findViewById(R.id.PastAppointment_MedicationsHeader);
        titleView.setText(title);

        parentLayout.addView(childView);

        TextView listTitleView = childView.findViewById(R.id.wp_pastappointment_warningsholder);
        listTitleView.setText(R.string.wp_pastappointment_duplicatemedswarning);

        LinearLayout listLayout = childView.findViewById(R.id.wp_appointment_meds_item_container);
        int numItems = warningItems.size();

        for (int i = 0; i < numItems; ++i) {
            if (i != 0) {
                // The separator is inflated against parentLayout but added to listLayout; it is
                // not attached at inflate time.
                listLayout.addView(inflater.inflate(R.layout.wp_thin_separator, parentLayout, false));
            }
            Medication listItem = warningItems.get(i);
            String itemString = listItem.toString();
            // Only flagged items with non-empty text get the warning layout; an empty flagged item
            // falls back to the no-data line.
            if (listItem.isPossibleDuplicate() && itemString.length() > 0) {
                View warningSection = inflater.inflate(R.layout.wp_apt_past_detail_item_warning, listLayout, false);
                TextView warningTextView = warningSection.findViewById(R.id.wp_PastAppointment_Section_Item_Warning_Text);
                warningTextView.setText(itemString);
                listLayout.addView(warningSection);
            } else {
                addDetailItem(inflater, listLayout, itemString);
            }

        }

        // Themes
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Indicates whether a list of Medications contain a medication with possible duplicate warning flag set to true.
     * @param medicationsList list of Medications to check for warnings.
     * @return Whether any medications are a possible duplicate.
     */
    private boolean hasWarningMedication(List<Medication> medicationsList) {
        for (Medication med : medicationsList) {
            if (med.isPossibleDuplicate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a section with clickable text to the provided layout.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new section will be added to.
     * @param title Text that will be displayed as the section heading.
     * @param clickableText Text that will be added in the section.
     * @param headerImage Icon drawable that will be shown in the section heading.
     * @param clickListener Listener that will be added to the item.
     */
    private void addClickableSection(LayoutInflater inflater,
                                     ViewGroup parentLayout,
                                     String title,
                                     String clickableText,
                                     Drawable headerImage,
                                     View.OnClickListener clickListener) {
        LinearLayout itemContainer = createSectionLayout(inflater,
                parentLayout,
                title,
                headerImage);
        // A null listener leaves the container not clickable, which is how simple sections reuse
        // this method.
        itemContainer.setOnClickListener(clickListener);
        addDetailItem(inflater, itemContainer, clickableText);
    }

    /**
     * Creates a section for the provided parent layout.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new section will be added to.
     * @param title Text that will be displayed as the section heading.
     * @param headerImage Icon drawable that will be shown in the section heading.
     * @return Returns the layout that items should be added into.
     */
    private LinearLayout createSectionLayout(LayoutInflater inflater, ViewGroup parentLayout, String title, Drawable headerImage) {
        View rootView = inflater.inflate(R.layout.wp_apt_past_appointment_section, parentLayout, false);
        // Title
        TextView titleView = rootView.findViewById(R.id.PastAppointment_SectionHeader);
        // A null title hides the header, as the AVS PDF rows do.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Image
        ImageView imageView = rootView.findViewById(R.id.wp_item_image);
        if (headerImage != null) {
            imageView.setImageDrawable(headerImage);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Themes
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        parentLayout.addView(rootView);
        // Items are added to this inner container, not to the section root.
        return rootView.findViewById(R.id.wp_appointment_detail_item_container);
    }

    /**
     * Adds a line to the Appointment Summary (as a child of the parentLayout).
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the new line will be added to.
     * @param detailsText What to display per line.
     */
    private void addDetailItem(LayoutInflater inflater, LinearLayout parentLayout, String detailsText) {
        TextView itemTextView = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, parentLayout, false);
        // Empty text shows the no-data message in the muted label color instead of a blank row.
        if (detailsText.length() > 0) {
            itemTextView.setText(detailsText);
        } else {
            itemTextView.setText(R.string.wp_pastappointment_nodata);
            itemTextView.setTextColor(getResources().getColor(R.color.wp_PastAppointments_VitalLabelsTextColor, null));
        }
        parentLayout.addView(itemTextView);
    }

    /**
     * Adds a "See Website" line to the layout.
     * @param parentLayout Layout that the new line will be added to.
     */
    private void addSeeWebsiteItem(ViewGroup parentLayout) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        TextView seeWebsiteText = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, parentLayout, false);
        seeWebsiteText.setText(R.string.wp_pastappointment_seewebsite);
        parentLayout.addView(seeWebsiteText);
    }

    /**
     * Adds a section for vitals to the the layout that contains the section heading and all vitals.
     * @param inflater Inflater used to load layouts for this view.
     * @param parentLayout Layout that the vitals section will be added to.
     */
    private void addVitalsSection(LayoutInflater inflater, ViewGroup parentLayout) {
        Vitals vitals = pastAppointment.getVitals();
        // Passing the parent here attaches the layout at once, so the returned view is the parent
        // itself and the lookups below search all of it.
        View rootView = inflater.inflate(R.layout.wp_apt_pastappointment_vitals, parentLayout);
        TextView titleView = rootView.findViewById(R.id.wp_appointment_past_vitals_header);
        // vitals must be non-null here; the plural title follows the number of readings.
        titleView.setText(getResources().getQuantityString(R.plurals.wp_pastappointment_vitals, vitals.getCount()));
        TextView vitalsNoDataText = rootView.findViewById(R.id.PastAppointment_VitalsNoData);
        View vitalsSpace = rootView.findViewById(R.id.PastAppointment_Vitals);
        TextView vitalsBpTxt = rootView.findViewById(R.id.PastAppointment_BPText);
        TextView vitalsPulseTxt = rootView.findViewById(R.id.PastAppointment_PulseText);
        TextView vitalsTempTxt = rootView.findViewById(R.id.PastAppointment_TempText);
        TextView vitalsRespirationTxt = rootView.findViewById(R.id.PastAppointment_RespirationText);
        TextView vitalsHeightTxt = rootView.findViewById(R.id.PastAppointment_HeightText);
        TextView vitalsWeightTxt = rootView.findViewById(R.id.PastAppointment_WeightText);
        // Without data only the no-data text stays visible; each field with data that is blank
        // shows "No Reading".
        if (vitals.hasData()) {
            vitalsNoDataText.setVisibility(View.GONE);
            vitalsSpace.setVisibility(View.VISIBLE);
            vitalsBpTxt.setText(vitalOrNoReading(vitals.getBloodPressure()));
            vitalsPulseTxt.setText(vitalOrNoReading(vitals.getPulse()));
            // The temperature is formatted first, so the no-reading check applies to the formatted
            // text.
            vitalsTempTxt.setText(vitalOrNoReading(UnitConverter.formatTemperature(vitals.getTemperature())));
            vitalsRespirationTxt.setText(vitalOrNoReading(vitals.getRespiration()));
            vitalsHeightTxt.setText(vitalOrNoReading(vitals.getHeight()));
            vitalsWeightTxt.setText(vitalOrNoReading(vitals.getWeight()));
        } else {
            vitalsSpace.setVisibility(View.GONE);
            vitalsNoDataText.setTextColor(getResources().getColor(R.color.wp_PastAppointments_VitalLabelsTextColor, null));
        }

        // Themes
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            vitalsSpace.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Returns provided string if not blank, else returns string from string resources stating "No Reading".
     * @param value string of vital reading value.
     * @return Provided string if not blank, else returns string from string resources stating "No Reading".
     */
    private String vitalOrNoReading(String value) {
        // Needs an attached context, since getContext returns null once the fragment is detached.
        return (StringUtils.isBlank(value) ? getContext().getString(R.string.wp_pastappointment_vital_noreading) : value);
    }
}
