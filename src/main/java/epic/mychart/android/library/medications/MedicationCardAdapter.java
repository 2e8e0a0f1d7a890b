/*
 * Renders each medication as a card in a list. createViewHolder looks up and caches a card's child
 * views once per view, and bindItem casts each item to Medication and fills in the name, subtext,
 * refill status, a warning block and a refill button. Visibility and colors depend on inputs
 * shared by every card: the showRefillButton and readOnly flags fixed at construction, and the
 * current patient captured once in the constructor. Tapping a card's refill button stores the
 * whole list in MedicationStore and opens MedRefillListActivity with the tapped medication as an
 * extra.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListAdapterBase;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter that renders medication cards.
 */
class MedicationCardAdapter extends ListAdapterBase
{
    /**
     * Captured once in the constructor. A null patient is treated like a non-admitted one when
     * choosing refill text, colors and the refill button.
     */
    private WPPatient patient;

    /**
     * Caches a card's child views so each bind avoids repeated findViewById lookups.
     */
    private class ViewHolder
    {
        ImageView infoIcon;
        TextView nameText;
        TextView dosageText; //or HHUPate text
        TextView refillText; //or past-due text
        TextView instructionText;
        View refillButton;
    }

    /**
     * The same list passed to the base adapter; it is handed whole to MedicationStore when any
     * refill button is tapped.
     */
    private ArrayList medications;
    private final boolean showRefillButton;
    /**
     * When true, no refill button or refill-action text is shown, and the refill text takes the
     * dosage text's color.
     */
    private final boolean readOnly;


    /**
     * A base for any medication list to use for building on the basics of
     * rendering items in the list.
     *
     * @param context The contextual environment of application.
     * @param refillProvider The medications to display
     * @param showRefillButtons Whether to show refill buttons in the UI
     * @param readOnly Whether to show read only data. No refill buttons and text be displayed.
     */
    MedicationCardAdapter(Context context,
                          ArrayList refillProvider,
                          boolean showRefillButtons,
                          boolean readOnly)
    {
        super(context, R.layout.wp_med_card, refillProvider);
        showRefillButton = showRefillButtons;
        medications = refillProvider;
        patient = WPUser.getCurrentPatient();
        this.readOnly = readOnly;
    }


    @Override
    protected Object createViewHolder(View view)
    {
        // Reuses the holder stored on the view's tag when there is one, so the lookups and theming
        // below run only for a view without a holder.
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        // If the view holder is null, they will need to build it
        if(viewHolder == null)
        {
            viewHolder = new ViewHolder();
            viewHolder.infoIcon = (ImageView)view.findViewById(R.id.wp_medicationitem_infoicon);
            viewHolder.nameText = (TextView)view.findViewById(R.id.wp_medicationitem_mednametext);
            viewHolder.dosageText = (TextView)view.findViewById(R.id.wp_medicationitem_meddosagetext);
            viewHolder.refillText = (TextView)view.findViewById(R.id.wp_medicationitem_medrefilltext);
            viewHolder.instructionText = (TextView)view.findViewById(R.id.wp_medicationitem_instructiontext);

            viewHolder.refillButton = view.findViewById(R.id.wp_medicationitem_button);
            TextView buttonText = (TextView)viewHolder.refillButton.findViewById(R.id.wp_medicationitem_buttontext);
            // The button label comes from the customizable string table rather than a fixed
            // resource.
            buttonText.setText(CustomStrings.getCustomString(buttonText.getContext(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE));
            
            IPETheme theme = ContextProvider.getCurrentTheme();
            // Without a theme, the button keeps the text color and icon tint defined in its
            // layout.
            if (theme != null) {
                buttonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                ImageView buttonIcon = (ImageView) viewHolder.refillButton.findViewById(R.id.wp_medicationitem_buttonicon);
                Drawable icon = buttonIcon.getDrawable();
                UiUtil.tintDrawable(getContext(), icon);
            }
        }

        return viewHolder;
    }

    @Override
    protected void bindItem(int position, Object item, Object viewHolderObj, Context parentContext) {
        // Items are expected to be Medication; any other type fails this cast.
        bindMedication(position, (Medication)item, viewHolderObj, parentContext);
    }
    
    /**
     * Every visibility below is set explicitly on each branch, because a recycled view otherwise
     * keeps the state of the medication it showed before.
     */
    protected void bindMedication(int position, final Medication medication, Object viewHolderObj, final Context context)
    {
        // Retrieve the viewholder representing the current view
        final ViewHolder viewHolder = (ViewHolder)viewHolderObj;

        // Add an onclick listener to the refill button.
        viewHolder.refillButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hand the current medication list to MedicationStore
                MedicationStore.setMedications(medications);

                // Launch the MedRefillListActivity for this medication.
                Intent refillListIntent = new Intent(context, MedRefillListActivity.class);
                // The medication travels as an Intent extra, so its type must be storable in an
                // Intent. The full list goes through MedicationStore instead, set just before the
                // launch.
                refillListIntent.putExtra("SelectMedication", medication);
                context.startActivity(refillListIntent);
            }
        });

        boolean isFuture = false;
        // A null start date, or a medication that ignores future start dates, is never treated as
        // future. Otherwise the start is compared with the current time at bind, so a card rebound
        // after that moment loses the warning.
        if (!medication.ignoresFutureStartDate() && medication.getStartDate() != null) {
            // Medication starts in the future
            isFuture = medication.getStartDate().after(new Date());
        }

        // Name
        viewHolder.nameText.setText(MedicationRefillUtils.getMedicationName(medication, context));

        // HHU Pending
        String HHUPatientDisplay = MedicationRefillUtils.getSubtext(medication, getContext());
        // Empty subtext hides the dosage line entirely instead of leaving a blank row.
        if (!TextHelper.isEmpty(HHUPatientDisplay)) {
            viewHolder.dosageText.setText(HHUPatientDisplay);
            viewHolder.dosageText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.dosageText.setVisibility(View.GONE);
        }

        // get refill text
        boolean textSet =false;
        // Refill-action text is tried only for a non-admitted or unknown patient outside read-only
        // mode. setRefillButtonText reports whether it filled the view, and false falls through to
        // the plain refill text below.
        if ((patient == null || !patient.isAdmitted()) && !readOnly)
            textSet = MedicationRefillUtils.setRefillButtonText(viewHolder.refillText, medication, false, context, readOnly);

        if(!textSet)
        {
            String refillText =MedicationRefillUtils.getRefillText(medication, getContext());
            if(!TextHelper.isEmpty(refillText))
            {
                // Color rules: admitted or read-only cards reuse the dosage text's color.
                // Otherwise, a medication with refills left that is not expired with a date gets
                // the refill color. Anything else gets the notification color, for example zero
                // refills, or an expired medication that carries an expiration date.
                viewHolder.refillText.setText(refillText);
                // Pick the refill text color
                if ((patient != null && patient.isAdmitted()) || readOnly) {
                    viewHolder.refillText.setTextColor(viewHolder.dosageText.getCurrentTextColor());
                }
                else if (!MedicationRefillUtils.isZeroRefills(medication) && !(medication.isExpired() && medication.getExpirationDate() != null)) {
                    viewHolder.refillText.setTextColor(ColorHelper.getColor(getContext(), R.color.wp_refilltextcolor));
                }
                else {
                    viewHolder.refillText.setTextColor(ColorHelper.getColor(getContext(), R.color.wp_notification));
                }
                viewHolder.refillText.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.refillText.setVisibility(View.GONE);
            }
        }
        else {
            // The helper already wrote the text, so only the visibility needs restoring on a
            // recycled view.
            viewHolder.refillText.setVisibility(View.VISIBLE);
        }

        // Informational/warning text
        viewHolder.instructionText.setVisibility(View.GONE);
        // Warning precedence is pending update, then future start, then possible duplicate. A
        // duplicate flag is added as a second paragraph to either of the first two.
        if (medication.hasPendingUpdate() || isFuture || medication.isPossibleDuplicate())
        {
            StringBuilder sb = new StringBuilder();
            viewHolder.infoIcon.setImageResource(R.drawable.wp_icon_warning);
            viewHolder.infoIcon.setVisibility(View.VISIBLE);
            // For a duplicate-only card, describeStatus returns an empty string, so the icon gets
            // no spoken description.
            viewHolder.infoIcon.setContentDescription(describeStatus(isFuture, medication.hasPendingUpdate(), medication.getStartDate()));
            viewHolder.instructionText.setVisibility(View.VISIBLE);

            if (medication.hasPendingUpdate()) // pending update
            {
                 // A pending update hides the refill button regardless of showRefillButton, and
                 // its warning block shows no instructions.
                 viewHolder.refillButton.setVisibility(View.GONE);
                 sb.append(context.getString(R.string.wp_medicationbody_pendUpdateWarning));

                if ( medication.isPossibleDuplicate()) {
                    sb.append("\n\n");
                    sb.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            }
            else if ( isFuture)
            {
                     viewHolder.refillButton.setVisibility(View.GONE);
                 // The start date is formatted in the long date style and inserted into the
                 // warning string.
                 sb.append(context.getString(R.string.wp_medicationbody_futureStartDateWarning, DateUtil.formatDateWithType(context, medication.getStartDate(), DateUtil.DateFormatType.LONG)));

                if ( medication.isPossibleDuplicate()) {
                    sb.append("\n\n");
                    sb.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            }
            else if(medication.isPossibleDuplicate())
            {
                sb.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                // Separator before the instructions. If the instructions are empty, the trim below
                // removes these two trailing newlines, leaving just the warning.
                sb.append("\n\n");
                // Show refill button if configured
                boolean viewRefillAndWarning = showRefillButton && medication.canRefill();
                // Same rule as the no-warning branch: the button shows only when buttons are
                // enabled, the medication can be refilled, the patient is not admitted and the
                // card is not read-only.
                if (viewRefillAndWarning &&
                        (patient == null || !patient.isAdmitted()) && !readOnly) {
                    viewHolder.refillButton.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.refillButton.setVisibility(View.GONE);
                }

                String instructions = MedicationRefillUtils.getInstructions(medication, getContext());
                if(!TextHelper.isEmpty(instructions))
                    sb.append(instructions);
            }

            viewHolder.instructionText.setText(sb.toString().trim());
        }
        else
        {
            // Show instructions (no alert)
            ActivityUtils.setTextOrHide(viewHolder.instructionText, MedicationRefillUtils.getInstructions(medication, getContext()));
            viewHolder.infoIcon.setVisibility(View.GONE);

            // Show refill button if configured
            boolean viewRefillAndWarning = showRefillButton && medication.canRefill();
            if (viewRefillAndWarning &&
                    (patient == null || !patient.isAdmitted()) && !readOnly) {
                viewHolder.refillButton.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.refillButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds the info icon's content description using the same pending-before-future order as the
     * warning text. It returns an empty string when neither flag is set.
     */
    private String describeStatus(boolean isFuture, boolean isPending,
                                       Date startDate)
    {
        String retVal = "";
        if(isPending)
            retVal = getContext().getString(R.string.wp_medications_pendinghhupatecondesc);
        else if(isFuture)
            retVal = getContext().getString(R.string.wp_medications_futurestartdatecondesc,
                    DateUtil.formatDateWithType(getContext(), startDate, DateUtil.DateFormatType.LONG));

        return retVal;
    }
}
