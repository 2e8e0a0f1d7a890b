package epic.mychart.android.library.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MedicationRefillUtils {

	private MedicationRefillUtils() {
		// Do nothing.
	}

	/**
	 * Returns the correct text color resource ID to use for the medication
	 */
	private static int getRefillTextColor(Medication medication) {
		switch (medication.getRefillStatus()) {
			case kWPMedRefillReadyForDispense:
			case kWPMedRefillDispensed:
				return R.color.wp_refilltextcolor;
			case kWPMedRefillSent:
			default:
				return R.color.wp_general_dark_text_color;
		}
	}

	/**
	 * Returns the text to use to represent the delivery method.
	 */
	public static String getDeliveryMethodText(Context context, DeliveryMethod.DeliveryMethodType type) {
		String text;

		switch (type) {
			case Pickup:
				text = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodPickUp);
				break;
			case Mail:
				text = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodMailOrder);
				break;
			case Courier:
				text = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodCourier);
				break;
			// Any delivery type not listed here gives empty text.
			default:
				text = "";
				break;
		}

		return text;
	}

	/**
	 * Gets the medication name from a medication
	 * @param med The Medication whose name to return
	 * @param context The current context
	 * @return If the Medication has more than one patient friendly name, this method returns the first one.
	 * 		   Otherwise this returns the ProductName if it exists, otherwise the Name attribute.
	 */
	public static String getMedicationName(Medication med, Context context) {
		String name = "";
		// The first friendly name is used only when there are at least two, so a single friendly
		// name falls through to the product name. A null return from getPatientFriendlyName also
		// falls through, since a blank check follows.
		if (WPUser.hasFeature(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME) && med.getPatientFriendlyNames().size() > 1) { //Only display patient friendly names IF the Patient Friendly Name feature flag is enabled
			name = MedicationRefillUtils.getPatientFriendlyName(med.getPatientFriendlyNames(), 0, context);
		}

		if (StringUtils.isBlank(name)) {
			name = med.getProductName();
		}

		if (StringUtils.isBlank(name)) {
			name = med.getName();
		}

		return name;
	}

	/**
	 * Gets the patient friendly name at the given index of the list of patient friendly names.
	 *
	 * @param names The list of patient friendly names containing the patient friendly name to be returned.
	 * @param index The index of the patient friendly name in the list of patient friendly names.
	 * @param context The current context.
	 * @return A string of the formatted patient friendly name at the given index, if it exists.  If there is no patient friendly name at the given index, this method returns null.
	 */
	public static String getPatientFriendlyName(ArrayList names, int index, Context context) {
		// A negative index is not guarded, and names.get throws for it.
		if (index < names.size()) {
			PatientFriendlyName name = (PatientFriendlyName)names.get(index);
			// Caption type "1" uses the common-name format and "2" the generic-name format. Any
			// other type returns the raw text. A null caption type throws NullPointerException
			// here.
			if (name.getCaptionType().equals("1")) {
				return context.getString(R.string.wp_medications_common_name,
						name.getText());
			}
			else if (name.getCaptionType().equals("2")) {
				return context.getString(R.string.wp_medications_generic_name,
						name.getText());
			}
			return name.getText();
		}
		else {
			return null;
		}
	}

	/**
	 * Sets the correct refill button text for the medication.
	 * @return Whether text was set on the button.
	 */
	public static boolean setRefillButtonText(TextView buttonText, Medication medication, boolean visibleRefillBtn, Context context, boolean isAdmitted) {
		// Branch order sets the priority: admitted (internal orgs only), then awaiting
		// authorization, then pending refill status, then the enabled refill button. The disabled
		// text then overrides any of these when the button is visible and no text was chosen or an
		// update is pending.
		String btnTxt = "";
		int color = R.color.wp_general_dark_text_color;
		// Text and drawables are reset first, because the TextView may be reused and may still
		// show an earlier checkmark.
		buttonText.setText("");
		buttonText.setCompoundDrawablePadding(0);
		buttonText.setCompoundDrawablesRelative(null,null,null,null);

		MyChartPatient currentPatient = WPUser.getCurrentPatient();
		// The && binds first, so this reads as (current patient admitted || isAdmitted) && org not
		// external.
		if ((currentPatient != null && currentPatient.isAdmitted() || isAdmitted) && !medication.getOrganization().isExternal()) {
			btnTxt = CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED);
			color = R.color.wp_DisabledButtonColor;
		}
		else if (medication.isWaitingForInsuranceAuthorization()) {
			// If the medication is waiting for authorization, say so.
			btnTxt = context.getString(R.string.wp_medicationbody_pendAuthorizationStatus);
		}
		else if (medication.hasPendingRefill()) {
			// If there's a pending refill, the button text should be displayed as the refill status text.
			if (medication.getRefillStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillReadyForDispense || medication.getRefillStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillDispensed) {
				//If medication is dispensed/ready for pickup, display a check mark before refill text
				int checkSize = Math.round(context.getResources().getDimension(R.dimen.wp_med_pickup_checkmark_size));
				Drawable completeDrawable = AppCompatResources.getDrawable(context, R.drawable.wp_messagetask_complete);
				// The check mark is scaled to the dimension size, e.g. 16.4px rounds to a 16x16
				// icon. Its bounds are set here and kept by the setter that receives it.
				completeDrawable.setBounds(0, 0, checkSize, checkSize);
				buttonText.setCompoundDrawablePadding(Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half)));
				buttonText.setCompoundDrawablesRelative(completeDrawable, null, null, null);
			}
			btnTxt = context.getString(getRefillInfoText(medication));
			color = getRefillTextColor(medication);
		}
		else if (visibleRefillBtn && medication.canRefill() && !medication.getOrganization().isExternal()) {
			btnTxt = CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED);
		}

		if (visibleRefillBtn && (StringUtils.isBlank(btnTxt) || medication.hasPendingUpdate())) {
			btnTxt = CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_DISABLED);
			color = R.color.wp_DisabledButtonColor;
		}

		if (!StringUtils.isBlank(btnTxt)) {
			buttonText.setText(btnTxt);
			buttonText.setTextColor(ColorUtil.getContextColor(context, color));
		}

		// Returns false only when no text was set, for instance when the refill button is hidden
		// and no branch applies.
		return !StringUtils.isBlank(btnTxt);
	}

	/**
	 * Gets the string resource for the refill status of the medication.
	 */
	private static int getRefillInfoText(Medication med){
		switch (med.getRefillStatus()) {
			case kWPMedRefillSent:
				return R.string.wp_medicationrefill_refillInfoTextWaitForApproval;
			case kWPMedRefillReadyForDispense:
			case kWPMedRefillDispensed:
				return R.string.wp_medicationrefill_refillInfoTextReadyForPickup;
			default:
				return R.string.wp_medicationrefill_refillInfoTextFillInProgress;
		}
	}

	/**
	 * Gets the instructions for the medication.
	 * @param med The medication whose instructions to return.
	 * @return A string, formatted if necessary, which consists of the instructions from med.
	 */
	public static String getInstructions(Medication med, Context context) {
		if (med == null || TextHelper.isEmpty(med.getInstructions())) {
			return "";
		}

		if (med.isAnticoagOrder()) {
			return context.getString(R.string.wp_medications_anticoagulation_order_instructions, med.getInstructions());
		}

		return med.getInstructions();
	}

	/**
	 * Gets the subtext for the given medication.
	 * @param med The medication whose subtext to return.
	 * @param context The current context.
	 * @return A string, formatted if necessary, which consists of the subtext of med.  Without a second patient friendly name, this subtext
	 * 			consists of the common brand name and the dosage when present, otherwise of the dosage alone.
	 */
	public static String getSubtext(Medication med, Context context) {
		String subtext = "";

		if (med == null || context == null) {
			return subtext;
		}

		if (WPUser.hasFeature(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME)) { //Only display patient friendly names IF the Patient Friendly Name feature flag is enabled
			subtext = getPatientFriendlyName(med.getPatientFriendlyNames(), 1, context);
		}

		if (StringUtils.isBlank(subtext)) {
			String name = med.getCommonBrandName();
			String dosage = med.getDosageInfo();
			if (!StringUtils.isBlank(name)) {
				if (!StringUtils.isBlank(dosage)) {
					subtext = String.format(context.getString(R.string.wp_medications_subtext_commonnamewithdosage),
							name, dosage);
				} else {
					subtext = String.format(context.getString(R.string.wp_medications_subtext_commonname),
							name);
				}
			} else if (!StringUtils.isBlank(dosage)) {
				subtext = dosage;
			}
		}
		return subtext;
	}

	/**
	 * Determine whether the medication has zero refills.
	 */
	public static boolean isZeroRefills(Medication med) {
		String refillsRemaining = med.getRefillsRemaining();

		// Blank, non-numeric or unparseable values all count as not zero.
		if (StringUtils.isBlank(refillsRemaining)) {
			return false;
		}

		//If only numbers check if the # of refills is zero
		if(TextUtils.isDigitsOnly(refillsRemaining)){
			try {
				if (Integer.parseInt(refillsRemaining) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException ignore) { /* Nothing to worry about */}//This catches large numbers being passed in a string format
		}
		return false;
	}

	public static String getRefillText(Medication med, Context context) {
		if (med == null || context == null) {
			return "";
		}

		String refillsRemaining = med.getRefillsRemaining();
		// An expired prescription with a known expiration date shows the expiry message, whatever
		// the refill count says.
		if (med.isExpired() && med.getExpirationDate() != null) {
			return context.getString(R.string.wp_medicationbody_prescription_expired, DateUtil.formatDateWithType(context, med.getExpirationDate(), DateUtil.DateFormatType.LONG));
		}
		else if (StringUtils.isBlank(refillsRemaining)) {
			return "";
		}

		//If only numbers get the custom string based on the number of refills
		if((TextUtils.isDigitsOnly(refillsRemaining))){
			try{
				int refillsLeft = Integer.parseInt(refillsRemaining);
				// 0 and 1 use their own strings. 2 or more, e.g. "3", fills NumberOfRefills with
				// "3".
				if(refillsLeft == 0){
					return CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_BODY_NO_REFILLS_REMAINING);
				}
				else if(refillsLeft == 1){
					return CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_BODY_ONE_REFILL_REMAINING);
				}
				else{
					Map<String, String> keys = new HashMap<>();
					keys.put("NumberOfRefills", String.valueOf(refillsLeft));
					return CustomStrings.getStringWithReplacements(context, CustomStrings.StringType.RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING, keys);
				}
			}
			catch(NumberFormatException ex){ // The number is too large to parse as an integer
				Map<String, String> keys = new HashMap<>();
				keys.put("RefillText", refillsRemaining);
				return refillsRemaining.matches(".*\\d+.*")
						? context.getString(R.string.wp_medicationbody_freetext_refills, refillsRemaining)
						: StringUtils.getCustomString(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, keys);
			}
		}

		//Otherwise return the refills remaining plus a custom word
		Map<String, String> keys = new HashMap<>();
		keys.put("RefillText", refillsRemaining);
		return StringUtils.getCustomString(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, keys);
	}

}
