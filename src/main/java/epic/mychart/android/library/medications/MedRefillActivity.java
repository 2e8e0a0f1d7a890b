package epic.mychart.android.library.medications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.shared.TimePickerDialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.LengthToastFilter;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The MedRefillActivity provides the capability to send a request to request a refill of some prescriptions.
 */
public class MedRefillActivity extends TitledMyChartActivity implements TimePickerDialogFragment.TimePickerListener, DatePickerFragment.DatePickerListener {

    /**
     * Tracks why a date or time picker was closed. The cancel callbacks fire on every dismissal,
     * so they use this state to tell a closed dialog chain from one picker handing off to the
     * next.
     */
    private enum dialogDismissReason
    {
        CANCEL(0),
        FINISHED(1),
        LAUNCHANOTHERDIALOG(2),
        OTHER(3);
        private int value;
        dialogDismissReason(int value) {this.value = value;}
        private int getValue() {return value;}
    }

    private Locale defaultLocale;
    private dialogDismissReason dismissReason = dialogDismissReason.CANCEL;

    // Headers
    private TextView medsHeaderView;
    private TextView optionsHeaderView;

    // Containers
    private View loadingView;
    private View bodyView;

    // Views
    private CustomButton requestButton;
    private TableLayout medsTable;
    private TextView pharmacyNameView;
    private TextView pickupTimeView;
    private EditText commentsField;
    private TextView deliveryMethodView;
    private TextView paymentMethodNameView;
    private TextView paymentAmountView;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout pickupTimeLayout;
    private RelativeLayout deliveryMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private View deliverySeparator;
    private View paymentAmountSeparator;
    private View paymentMethodSeparator;
    private View pickupTimeSeparator;
    private int tintColor;

    // Data
    private ArrayList medications;
    private ArrayList medicationIds;
    private ArrayList medicationComments;
    private ArrayList pharmacies;
    private boolean hasLoadedPharmacies;
    private boolean allowFreeTextPharmacy;
    private boolean pickupAllowed;
    private String pharmacyNote;
    private DeliveryMethod deliveryMethod;
    private String pickupTimeText;
    private String pickupDateText;
    private String cvv;
    private Date pickupDate;
    private Calendar pickupCalendar;
    private CreditCard creditCard; // Credit card info containing card id or new credit card number if card not saved.
    private Category paymentCategory; // Payment method category of the selected delivery method.
    private MedicationRefillResponse refillResponse; // Contains result of Medication refill request.
    private int selectedPharmacyIndex;
    private boolean paymentRequired; // Show error if user hasn't selected payment method
    private MedRefillPaymentInfoResponse paymentInfoResponse;
    private int cardIndex; // Selected card index.
    private int selectedCardId = -1; // Selected card id.
    private ArrayList visiblePharmacies; // Only contains pharmacies which support Mail/Pickup/Courier based on selected delivery method type
    private ArrayList deliveryMethods; // Contains the supported delivery methods
    private DeliveryMethodAdapter deliveryAdapter;
    private PharmacyAdapter pharmacyAdapter;
    private boolean isPickup;
    private boolean dateOnly;


    // Dialog
    private AlertDialog pharmacyDialog;
    private AlertDialog deliveryDialog;

    // Settings
    private final boolean canRefillDirect = MyChartPerson.hasSecurityPoint("MEDSDIRECTREFILL", WPUser.getCurrentPerson());
    private final boolean levelCommentsEnabled = WPUser.hasFeature(EpicServicesAvailable2017.MED_LEVEL_COMMENTS);


    /**
     * Validates the form.
     * Verify that a pharmacy and delivery method are selected and that a payment method is set when payment is required.
     * @param showvalidationerror True to show the validation error to the user.
     * @return True if the form is valid, false otherwise.
     */
    private boolean validateForm(boolean showvalidationerror) {
        int errorMessage = -1;

        // The checks run in priority order, and only the first failing one is reported.
        if (medicationIds.size() == 0) {
            // No medications.
            errorMessage = R.string.wp_medicationrefill_noMedsSelected;
        } else if (selectedPharmacyIndex == -1) {
            // A pharmacy must be selected.
            errorMessage = R.string.wp_medicationrefill_pharmacyRequired;
        } else if (this.canRefillDirect && deliveryMethod == null && !isPickup) {
            // User must select a delivery method.
            errorMessage = R.string.wp_medicationrefill_deliveryMethodRequired;
        } else if (this.canRefillDirect && creditCard == null && !isPickup
                && deliveryMethod.getPaymentMethods() != null && paymentRequired) {
            // User must select a credit card if there is an amount due.
            errorMessage = R.string.wp_medicationrefill_paymentMethodRequired;
        }

        if (errorMessage != -1) {
            if(showvalidationerror)
                showErrorResource(errorMessage);
            // The button state always follows the result. Callers that pass false still update the
            // button without showing a message.
            setRequestEnabled(false);
        } else {
            setRequestEnabled(true);
        }

        return errorMessage == -1;
    }

    /**
     * Sorts the delivery methods by their type.
     */
    private void sortDeliveryMethods(){
        if(deliveryMethods == null)
            return;

        Collections.sort(deliveryMethods, new Comparator<DeliveryMethod>() {
            public int compare(DeliveryMethod a, DeliveryMethod b) {
                // Orders the methods by the natural (declaration) order of DeliveryMethodType.
                // This order is what the delivery dialog shows and what index 0 defaults pick.
                return a.getType().compareTo(b.getType());
            }
        });
    }

    /**
     * Collects one delivery method of each type from the given pharmacies into the supported delivery methods.
     * Only pickup is added when payments are unavailable.
     * @param pharmacyList Pharmacies whose delivery methods are collected.
     */
    private void collectDeliveryMethods(List pharmacyList) {
        if (deliveryMethods == null) {
            deliveryMethods = new ArrayList<>();
        }
        // Each delivery type is collected at most once. The first pharmacy in list order that
        // offers a type provides the DeliveryMethod instance, including its payment methods.
        List remainingTypes = new ArrayList<>(Arrays.asList(DeliveryMethod.DeliveryMethodType.values()));
        // With free-text pharmacies allowed, a bare Pickup method is added up front. The Pickup
        // methods of listed pharmacies are then never collected.
        if (allowFreeTextPharmacy) {
            // A free-text pharmacy can always be used for pickup.
            DeliveryMethod.DeliveryMethodType pickupType = DeliveryMethod.DeliveryMethodType.Pickup;
            deliveryMethods.add(new DeliveryMethod(pickupType));
            remainingTypes.remove(pickupType);
        }
        for (Object obj : pharmacyList) {
            for (DeliveryMethod method : (ArrayList<DeliveryMethod>) ((Pharmacy) obj).getDeliveryMethods()) {
                if (remainingTypes.contains(method.getType())) {
                    // When payments are unavailable, Mail and Courier are skipped. They are still
                    // removed from remainingTypes, so a later pharmacy cannot add them either.
                    if (method.getType() == DeliveryMethod.DeliveryMethodType.Pickup || !BillingUtils.isPaymentUnavailable()) {
                        deliveryMethods.add(method);
                    }
                    remainingTypes.remove(method.getType());
                }
                // Every type has been found, stop looking.
                if (remainingTypes.size() == 0) {
                    sortDeliveryMethods();
                    return;
                }
            }
        }
        sortDeliveryMethods();
    }

    /**
     * Launches the web bill payment activity to select a payment card.
     */
    private void openPaymentWebPage() {
        Pharmacy selectedPharmacy = (Pharmacy) visiblePharmacies.get(selectedPharmacyIndex);
        String paymentCardId = creditCard != null ? String.valueOf(creditCard.getPaymentCardId()) : "";
        Intent billPaymentActivity = WebBillPaymentActivity.makeIntent(this, selectedPharmacy.getDepartmentId(), paymentCardId);
        // Request code 2 is matched in onApiActivityResult to read the selected card.
        startActivityForResult(billPaymentActivity, 2);
    }

    /**
     * Shows the selected pharmacy and updates or fetches its delivery and payment information.
     */
    private void updatePharmacyDisplay(){
        //Was a pharmacy selected?
        if (selectedPharmacyIndex != -1) {
            //Yes, does the selected pharmacy support the selected delivery method?
            Pharmacy pharm = (Pharmacy)visiblePharmacies.get(selectedPharmacyIndex);
            // Payment info is fetched only once per load. Later changes of delivery method reuse
            // the cached response and just redraw.
            if(pharmacySupportsDelivery(pharm)) {
                // Is the pharmacy data fetched yet?
                if(paymentInfoResponse != null){
                    // Yes, ask it to update the delivery UI with the selected delivery method.
                    updateDeliveryUi(deliveryMethod.getType());
                } else {
                    //No, fetch it.
                    fetchPaymentInfo();
                }
            }
            setTextStyled(pharmacyNameView, ((Pharmacy)visiblePharmacies.get(selectedPharmacyIndex)).getName());
        }
        else{
            setPlaceholderText(pharmacyNameView, R.string.wp_medicationrefill_select);
        }
    }

    /**
     * True if the user needs to enter payment information.
     * @param isAuth True to check the pre-authorization amount, false to check the estimated price.
     * @return True if the delivery is not a pickup, a payment category is set and the amount is above zero
     */
    private boolean isPaymentAmountDue(boolean isAuth)
    {
        if(paymentInfoResponse == null) {
            return false;
        } else    {
            boolean isPaymentAmountDue = false;
            // isAuth chooses between two server totals. The request XML checks the
            // pre-authorization total, while the post-submit navigation checks the estimated
            // price.
            BigDecimal amount = isAuth ? paymentInfoResponse.getTotalPreAuthorizationAmount() : paymentInfoResponse.getTotalEstimatedPrice();
            // A positive amount counts as due only for non-pickup with a payment category set.
            // Example: a pre-authorization of 0.00 is not due, but 0.01 is.
            if(!isPickup && paymentCategory != null && amount.compareTo(BigDecimal.ZERO) > 0)
                isPaymentAmountDue = true;
            return isPaymentAmountDue;
        }
    }

    /**
     * Shows the selected pharmacy and updates the delivery UI for the selected delivery method.
     */
    private void showPharmacyAndDelivery() {
        Pharmacy selectedPharmacy = (Pharmacy)visiblePharmacies.get(selectedPharmacyIndex);
        setTextStyled(pharmacyNameView, selectedPharmacy.getName());
        if(deliveryMethod != null)
            updateDeliveryUi(deliveryMethod.getType());
    }

    /**
     * Shows the loading overlay while awaiting webservice response.
     * @param doShow - True to show the loading overlay.
     */
    private void setLoadingVisible(boolean doShow) {
        if (doShow) {
            loadingView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the pickup time text view to reflect the currently selected pickup date and time.
     */
    private void updatePickupTimeText() {
        if(canRefillDirect) {
            if (pickupDate != null) {
                pickupDateText = DateUtil.formatDate(MedRefillActivity.this, pickupDate);
                if(dateOnly)
                    setTextStyled(pickupTimeView, pickupDateText);
                else {
                    pickupTimeText = DateUtil.formatDateWithType(MedRefillActivity.this, pickupDate, DateUtil.DateFormatType.TIME);
                    setTextStyled(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
                }
            }
        }
        else
            pickupTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Updates the medications list to include the comment and price for each medication.
     * @param showPrice - true If the medications table should display pricing information
     */
    private void populateMedicationRows(boolean showPrice) {
        LayoutInflater inflater = getLayoutInflater();

        // The table is rebuilt from scratch on every call, because the price and non-price
        // variants use different sources for their rows.
        this.medsTable.removeAllViews();

        if (this.paymentInfoResponse != null && showPrice) {

            ArrayList orders = this.paymentInfoResponse.getRefillOrders();
            if(orders != null)
            {
                // Figure out whether to show the price column or not
                boolean showPriceColumn = false;
                // The price column is shown if any order has an estimated price. Orders without
                // one then show the no-amount text, so the rows line up.
                for(Object item: orders) {
                    MedRefillOrder order = (MedRefillOrder) item;
                    if(order.getEstimatedPrice() != null) {
                        showPriceColumn = true;
                        break;
                    }
                }
                int commentlistindex = 0;
                for (MedRefillOrder order: (ArrayList<MedRefillOrder>)orders) {

                    Medication is = MedicationFinder.findByName(order.getOrderId(), this.medications);
                    TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, this.medsTable, false);
                    TextView nameView = (TextView)row.findViewById(R.id.medname);
                    TextView subtextView = (TextView)row.findViewById(R.id.medcommonname);
                    TextView priceView = (TextView)row.findViewById(R.id.medprice);
                    setTextStyled(nameView, MedicationRefillUtils.getMedicationName(is, this));
                    TextView commentTextView = (TextView) row.findViewById(R.id.medcomment);
                    // The comment list is read by position, in step with the rows. This branch
                    // walks the server's refill orders, so it expects them in the same order and
                    // count as medicationIds. Otherwise the comments shift or run past the end.
                    String comment = (String) medicationComments.get(commentlistindex++);
                    if (TextHelper.isEmpty(comment)) {
                        commentTextView.setVisibility(View.GONE);
                    } else {
                        setTextStyled(commentTextView, this.getString(R.string.wp_medicationrefill_commentText, comment));
                        commentTextView.setTypeface(null, Typeface.ITALIC);
                        commentTextView.setVisibility(View.VISIBLE);
                    }
                    String subtext = MedicationRefillUtils.getSubtext(is, this);
                    if (!StringUtils.isBlank(subtext)) {
                        subtextView.setVisibility(View.VISIBLE);
                        setTextStyled(subtextView, subtext);
                    } else {
                        subtextView.setVisibility(View.GONE);
                    }

                    if (showPriceColumn) {
                        if (order.getEstimatedPrice() != null) {
                            setTextStyled(priceView, FormatterUtil.formatCurrency(order.getEstimatedPrice()));
                        } else {
                            setTextStyled(priceView, this.getString(R.string.wp_billing_accountsummarynoamount));
                        }
                    }
                    this.medsTable.addView(row);
                }
            }
        } else {
            // Prices are not shown, so list the medications without them.
            int commentlistindex = 0;
            // Without prices, rows follow medicationIds directly, so comment index i belongs to
            // the i-th selected medication.
            for (Object orderId: this.medicationIds) {

                Medication is = MedicationFinder.findByName((String)orderId, this.medications);
                TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, this.medsTable, false);
                TextView nameView = (TextView)row.findViewById(R.id.medname);
                TextView subtextView = (TextView)row.findViewById(R.id.medcommonname);
                setTextStyled(nameView, MedicationRefillUtils.getMedicationName(is, this));
                TextView commentTextView = (TextView) row.findViewById(R.id.medcomment);
                String comment = (String) medicationComments.get(commentlistindex++);
                if (TextHelper.isEmpty(comment)) {
                    commentTextView.setVisibility(View.GONE);
                } else {
                    setTextStyled(commentTextView, this.getString(R.string.wp_medicationrefill_commentText, comment));
                    commentTextView.setTypeface(null, Typeface.ITALIC);
                    commentTextView.setVisibility(View.VISIBLE);
                }
                String subtext = MedicationRefillUtils.getSubtext(is, this);
                if (!StringUtils.isBlank(subtext)) {
                    subtextView.setVisibility(View.VISIBLE);
                    setTextStyled(subtextView, subtext);
                } else {
                    subtextView.setVisibility(View.GONE);
                }

                this.medsTable.addView(row);
            }
        }
    }

    /**
     * Opens the Medications activity, clearing this activity from the stack.
     */
    private void openMedications() {
        // Open the MedicationsActivity, and clear this activity from the stack
        Intent medications = new Intent(this, MedicationsActivity.class);
        // CLEAR_TOP removes the activities above an existing MedicationsActivity, including this
        // one.
        medications.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(medications);
    }

    /**
     * Finds the views and applies the branding colors
     */
    private void applyBranding() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme == null) return;
        int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);

        View rootView = this.findViewById(R.id.medicationRefillRoot);
        rootView.setBackgroundColor(backgroundColor);

        this.medsHeaderView = (TextView)this.findViewById(R.id.medicationrefill_medsheader);
        if(this.medsHeaderView != null)
        {
            this.medsHeaderView.setBackgroundColor(backgroundColor);
            this.medsHeaderView.setTextColor(this.tintColor);
        }
        this.optionsHeaderView = (TextView)this.findViewById(R.id.medicationrefill_optionsheader);
        if(this.optionsHeaderView != null)
        {
            this.optionsHeaderView.setBackgroundColor(backgroundColor);
            this.optionsHeaderView.setTextColor(this.tintColor);
        }
        this.loadingView = this.findViewById(R.id.medicationrefill_loading);
        this.medsTable = (TableLayout)this.findViewById(R.id.medicationrefill_medsTable);

        this.pharmacyNameView = (TextView)this.findViewById(R.id.medicationrefill_pharmacyName);
        if(this.pharmacyNameView != null) {
            this.pharmacyNameView.setTextColor(this.tintColor);
        }

        this.pickupTimeView = (TextView)this.findViewById(R.id.medicationrefill_refillPickupTime);
        if(this.pickupTimeView != null) {
            this.pickupTimeView.setTextColor(this.tintColor);
        }

        this.commentsField = (EditText)this.findViewById(R.id.medicationrefill_comments);
        this.requestButton = (CustomButton) findViewById(R.id.medicationrefill_requestButton);
        requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refillRequest(v);
            }
        });
        this.bodyView = this.findViewById(R.id.medicationrefill_body);

        this.paymentMethodNameView = (TextView)this.findViewById(R.id.medicationrefill_paymentMethodName);
        if(this.paymentMethodNameView != null) {
            this.paymentMethodNameView.setTextColor(this.tintColor);
        }

        this.paymentAmountView = (TextView)this.findViewById(R.id.medicationrefill_paymentAmount);

        this.deliveryMethodView = (TextView)this.findViewById(R.id.medicationrefill_refillDeliveryMethod);
        this.paymentMethodLayout = (RelativeLayout)this.findViewById(R.id.medicationrefill_selectPaymentMethod);
        this.pickupTimeLayout = (RelativeLayout)this.findViewById(R.id.medicationrefill_selectPickupTime);
        this.deliveryMethodLayout = (RelativeLayout)this.findViewById(R.id.medicationrefill_selectDeliveryMethod);
        this.paymentAmountLayout = (RelativeLayout)this.findViewById(R.id.medicationrefill_paymentAmountLayout);

        if(this.paymentAmountView != null)
            this.paymentAmountView.setTextColor(this.tintColor);

        this.deliverySeparator = this.findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        this.paymentAmountSeparator = this.findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        this.paymentMethodSeparator = this.findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        this.pickupTimeSeparator = this.findViewById(R.id.medicationrefill_rowSeparatorPickupTime);
    }

    /**
     * Builds the xml for a server request to fetch the payment information
     *
     * @return String of XML data
     */
    private String buildPaymentInfoXml() {
        StringBuilder xml = new StringBuilder();
        xml.append(XmlUtils.openTag("RefillPaymentInformationRequest",
                CustomAsyncTask.Namespace.MyChart_2012_Service));

        // Medication orders
        xml.append(XmlUtils.openSimpleTag("MedicationOrders"));
        for (Object orderId: this.medicationIds) {
            Medication is = MedicationFinder.findByName((String)orderId, this.medications);

            xml.append(XmlUtils.openTag("MedicationForRefill",
                    CustomAsyncTask.Namespace.MyChart_2011_Service));
            xml.append(XmlUtils.buildSimpleElement("OrderID", is.getMedicationId()));
            xml.append(XmlUtils.closeTag("MedicationForRefill"));
        }
        xml.append(XmlUtils.closeTag("MedicationOrders"));

        // Pharmacy id of the pharmacy to fetch information for
        String pharmacyId = this.selectedPharmacyIndex != -1 ? ((Pharmacy)this.visiblePharmacies.get(this.selectedPharmacyIndex)).getId() : "";
        xml.append(XmlUtils.buildSimpleElement("PharmacyID", pharmacyId));

        xml.append(XmlUtils.closeTag("RefillPaymentInformationRequest"));

        return xml.toString();
    }

    /**
     * Builds the xml for the refill request sent to the server
     * @return String of XML data
     */
    private String buildRefillRequestXml() {

        String xmlString = "";
        try
        {
            XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);
            xml.startDefaultDocument();
            xml.startTag("MedicationRefill");

            //
            // Orders
            //
            xml.startTagInNamespace("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            int commentlistindex = 0;
            for (Object orderId: this.medicationIds) {

                Medication is = MedicationFinder.findByName((String)orderId, this.medications);

                xml.startTagInNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
                xml.writeElement("OrderID", is.getMedicationId(),
                        CustomAsyncTask.Namespace.MyChart_2011_Service);
                xml.writeElement("LastUpdateInstant",
                        is.getLastUpdateInstant(),
                        CustomAsyncTask.Namespace.MyChart_2011_Service);

                String comment = (String) medicationComments.get(commentlistindex++);

                if(StringUtils.isBlank(comment))
                    comment = "";
                xml.writeElement("Comment", comment,
                        CustomAsyncTask.Namespace.MyChart_2011_Service);
                xml.endTagInNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            }
            xml.endTagInNamespace("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

            //
            // Pharmacy
            //
            String pharmacyName = "";
            String pharmacyId = "";
            if (this.selectedPharmacyIndex != -1) {
                Pharmacy pharmacy;
                // Before filtering has run, visiblePharmacies is null and the index refers to the
                // full pharmacy list.
                if(visiblePharmacies != null) {
                    pharmacy = (Pharmacy)this.visiblePharmacies.get(this.selectedPharmacyIndex);
                } else {
                    pharmacy = (Pharmacy)this.pharmacies.get(this.selectedPharmacyIndex);
                }

                pharmacyName = pharmacy.getName();

                // Only write a non-empty ID
                if (!pharmacy.isIdEmpty()) {
                    pharmacyId = pharmacy.getId();
                }
            }

            xml.writeElement("PharmacyID", pharmacyId, CustomAsyncTask.Namespace
                    .MyChart_2011_Service);
            xml.writeElement("PharmacyName", pharmacyName, CustomAsyncTask.Namespace
                    .MyChart_2011_Service);

            //
            // Pickup date
            //
            xml.writeElement("Date", this.pickupDateText, CustomAsyncTask.Namespace
                    .MyChart_2011_Service);

            //
            // Pickup time
            //
            xml.writeElement("Time", this.pickupTimeText, CustomAsyncTask.Namespace
                    .MyChart_2011_Service);

            //
            // Comments
            //
            xml.writeElement("Comments", this.commentsField.getText().toString(), CustomAsyncTask.Namespace
                    .MyChart_2011_Service);

            if(canRefillDirect)
            {
                //
                // Delivery method
                // "1" is sent when no delivery method is selected.
                //
                xml.writeElement("DeliveryMethod",
                        deliveryMethod != null ? Integer.toString(deliveryMethod.getType().getID()) : "1",
                        CustomAsyncTask.Namespace.MyChart_2011_Service);

                // Add the payment info if payment is due
                if (isPaymentAmountDue(true)) {
                    xml.writeElement("PaymentMethod", this.paymentCategory.getKey(), CustomAsyncTask.Namespace
                            .MyChart_2011_Service);
                    xml.writeDefaultElementNonNil("Amount", paymentInfoResponse.getTotalPreAuthorizationAmount().toString());
                    // A card ID of -1 marks a card that is not saved. Its full details are
                    // written, and StoreCard follows the primary flag. A saved card sends only its
                    // ID, with StoreCard false.
                    if(creditCard.getPaymentCardId() == -1){
                        //The card isn't already saved, send the new card info in the request.
                        creditCard.writeXml(xml);
                        //Should we save the card?

                        xml.writeDefaultElementNonNil("StoreCard",
                                Boolean.toString(creditCard.isPrimary()));

                    }
                    else{
                        //The card was selected from the list of saved cards, include the id in the request.
                        xml.writeDefaultElementNonNil("CardID",
                                Integer.toString(creditCard.getPaymentCardId()));
                        //The card is already saved, set savecard to false.
                        xml.writeDefaultElementNonNil("StoreCard",
                                Boolean.toString(false));
                    }
                    xml.writeDefaultElementNonNil("Cvv", this.cvv);

                    // This sends the enum ordinal, not the value field. MedRefill is declared
                    // eighth, so the value sent is 7. Reordering the constants would change what
                    // goes to the server.
                    xml.writeDefaultElementNonNil("Workflow", Integer.toString(PaymentWorkflow.MedRefill.ordinal()));
                    xml.writeDefaultElementNonNil("TransactionType", "1");
                }
                else
                {
                    // With nothing due, an explicit zero amount is sent and no payment elements
                    // are written.
                    xml.writeDefaultElementNonNil("Amount", "0");
                }
            }


            xml.endTag("MedicationRefill");
            xml.endDocument();
            xmlString = xml.toString();
        } catch (Exception ex) {
            // On any failure while writing, the error is routed to the service handler and an
            // empty string is returned to the caller.
            WebServiceResult errorResult = new WebServiceResult();
            errorResult.setException(ex);
            handleServiceResponse(errorResult, false);
        }

        return xmlString;
    }

    /**
     * Fetches payment info from the server.
     */
    private void fetchPaymentInfo() {
        // Needs a selected pharmacy and at least one medication.
        if (this.medicationIds.size() != 0 && this.selectedPharmacyIndex != -1) {
            ResponseCallback callback = new ResponseCallback() {

                @Override
                public void onSuccess(Object _response) {
                    this.parseResponse((String)_response);
                }

                @Override
                public void onFailure(WebServiceResult errorResult) {
                    handleServiceResponse(errorResult, true);
                }

                protected void parseResponse(String response) {
                    // A response that fails to parse leaves paymentInfoResponse null, so the next
                    // pharmacy display fetches again.
                    paymentInfoResponse = (MedRefillPaymentInfoResponse) XmlUtils.parseObject(response, "RefillPaymentInformationResponse", MedRefillPaymentInfoResponse.class);
                    showPharmacyAndDelivery();
                }
            };

            // Make the xml request
            CustomAsyncTask request = new CustomAsyncTask(this, callback);
            request.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            request.setShowLoading(false);
            request.postForm("medication/refillpaymentinformation", this.buildPaymentInfoXml(), WPUser.getActiveIndex());
        }
    }

    private DeliveryMethod findDeliveryMethod(final DeliveryMethod.DeliveryMethodType deliveryMethodType, Pharmacy p){
        ArrayList pharmacyMethods = p.getDeliveryMethods();
        for(Object obj: pharmacyMethods){
            DeliveryMethod method = (DeliveryMethod)obj;
            if(method.getType() == deliveryMethodType)
                return method;
        }
        return null;
    }

    // Handle selection from the pharmacy list.
    // Pharmacy is NULL (indicating selection from the main list) OR not NULL when a free-text
    // pharmacy has been entered. A pharmacy without an ID is treated like a free-text one.
    private void onPharmacySelected(int newIndex, Pharmacy p)
    {
        this.selectedPharmacyIndex = newIndex;
        // Did the user select "Select" (instead of a pharmacy)?
        if (newIndex == -1 && p == null) {
            setPlaceholderText(pharmacyNameView, R.string.wp_medicationrefill_select);
            setRequestEnabled(false);
        } else if ((p != null || ((Pharmacy)this.visiblePharmacies.get(newIndex)).isIdEmpty())) {

            // Is this a free-text pharmacy?
            if (p != null) {
                // Yes, add it to the main list now.
                this.pharmacies.add(p);
                this.visiblePharmacies.add(p);
                // The selected index is now the free-text pharmacy entry
                newIndex = visiblePharmacies.size() - 1;
                this.selectedPharmacyIndex = newIndex;
                this.pharmacyAdapter.setSelectedIndex(newIndex);
                setTextStyled(pharmacyNameView, p.getName());
            }
            else{
                // This pharmacy has no ID. Just show the name
                setTextStyled(pharmacyNameView, ((Pharmacy)this.visiblePharmacies.get(newIndex)).getName());
            }
            setRequestEnabled(true);
        } else {
            // Show the delivery and pharmacy information for the selected pharmacy
            if(canRefillDirect) {
                // Fetch pharmacy information
                fetchPaymentInfo();
            } else {
                showPharmacyAndDelivery();
                setRequestEnabled(true);
            }

        }
    }

    /**
     * Applies placeholder styling and text to specified text view.
     * @param textView Target to apply placeholder styling and text to.
     * @param resourceId If select string res id, bolded else not
     */
    private void setPlaceholderText(TextView textView, int resourceId) {

        // Only the "Select" placeholder is bold. Other placeholders use normal weight.
        if(resourceId == R.string.wp_medicationrefill_select) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
        }
        textView.setText(resourceId);
    }

    /**
     * Sets the passed in text and applies non-placeholder styling
     * @param textView Target to apply the styling and text to.
     * @param text Text to show.
     */
    private void setTextStyled(TextView textView, String text) {
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setText(text);
    }

    /**
     * Launches the PaymentConfirmationActivity and passes in the newly confirmed payment info,
     * then finishes this activity.
     */
    private void launchPaymentConfirmation(PaymentResponse confirmationDetails)
    {
        // Pass the payment response and the refill details to the confirmation activity
        Intent paymentIntent = new Intent(this, PaymentConfirmationActivity.class);
        paymentIntent.putExtra("CreditCard", creditCard);
        paymentIntent.putExtra("ConfirmationDetails", confirmationDetails);
        paymentIntent.putExtra("PaymentContext", BillingUtils.PaymentContext.RX_REFILL.ordinal());
        paymentIntent.putExtra("RefillPaymentResponse", this.refillResponse);
        paymentIntent.putStringArrayListExtra("SelectedMeds", this.medicationIds);
        // The estimated price is passed under the RefillAuthAmount key.
        paymentIntent.putExtra("RefillAuthAmount", this.paymentInfoResponse.getTotalEstimatedPrice().toString());

        startActivity(paymentIntent);
        Intent data = new Intent();
        data.putExtra("Success", 1);
        // The result intent carries a success flag for the caller. This activity finishes right
        // after starting the confirmation screen.
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Adjusts the visible rows according to the delivery method.
     */
    private void updateDeliveryUi(DeliveryMethod.DeliveryMethodType deliveryMethod) {

        // Shows/hides the pickup date row
        List methods = null;
        switch (deliveryMethod) {
            case Mail:
            case Courier:
            {
                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeSeparator.setVisibility(View.GONE);
                isPickup = false;
                // Mail or Courier without a pharmacy or payment info only relists the medications,
                // leaving the payment rows as they were.
                if(this.deliveryMethod != null && paymentInfoResponse != null && this.selectedPharmacyIndex != -1) {
                    Pharmacy pharmacy = (Pharmacy) visiblePharmacies.get(this.selectedPharmacyIndex);
                    DeliveryMethod method = findDeliveryMethod(this.deliveryMethod.getType(), pharmacy);
                    methods = method.getPaymentMethods();
                    // The payment rows appear only when the chosen method has payment methods and
                    // the estimated total is above zero.
                    if(methods != null && methods.size() > 0 && paymentInfoResponse.getTotalEstimatedPrice() != null && paymentInfoResponse.getTotalEstimatedPrice().compareTo(BigDecimal.ZERO) > 0){
                        paymentAmountLayout.setVisibility(View.VISIBLE);
                        paymentAmountSeparator.setVisibility(View.VISIBLE);
                        setTextStyled(paymentAmountView, FormatterUtil.formatCurrency(paymentInfoResponse.getTotalEstimatedPrice()));
                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        paymentMethodSeparator.setVisibility(View.VISIBLE);
                        // A single payment method is picked automatically and marks payment as
                        // required. With several methods, the current payment category is left as
                        // it was.
                        if(methods.size() == 1) {
                            paymentCategory = (Category) methods.get(0);
                            this.populateMedicationRows(true);
                            paymentRequired = true;
                        }
                    }
                    else{
                        paymentAmountLayout.setVisibility(View.GONE);
                        paymentAmountSeparator.setVisibility(View.GONE);
                        paymentMethodLayout.setVisibility(View.GONE);
                        paymentMethodSeparator.setVisibility(View.GONE);
                        this.populateMedicationRows(false);
                        setRequestEnabled(true);
                    }
                } else {
                    this.populateMedicationRows(false);
                }

            }
            break;
            case Pickup: {
                // Hide the payment rows
                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountSeparator.setVisibility(View.GONE);
                // Show the pickup time row only for a selected pharmacy that allows it.
                Pharmacy selectedPharmacy = null;
                if(this.selectedPharmacyIndex != -1) {
                    if(visiblePharmacies != null) {
                        selectedPharmacy = (Pharmacy) visiblePharmacies.get(selectedPharmacyIndex);
                    } else if(pharmacies.size() > 0) {
                        selectedPharmacy = (Pharmacy) pharmacies.get(selectedPharmacyIndex);
                    }
                }

                // The pickup time row needs a selected pharmacy that is integrated and a server
                // that allows pickup times.
                if (this.selectedPharmacyIndex != -1 && pickupAllowed && selectedPharmacy != null && selectedPharmacy.isIntegrated()) {
                    pickupTimeLayout.setVisibility(View.VISIBLE);
                    pickupTimeSeparator.setVisibility(View.VISIBLE);
                } else {
                    pickupTimeLayout.setVisibility(View.GONE);
                    pickupTimeSeparator.setVisibility(View.GONE);
                }
                this.populateMedicationRows(false);
                updatePickupTimeText();
                // isPickup is set before validateForm runs below, because validation reads it to
                // skip the delivery and payment checks.
                isPickup = true;
                // Make sure the Request button is enabled/disabled accordingly.
                setRequestEnabled(this.validateForm(false));
            }
            break;
            default:
                //Delivery method not listed.
        }
    }

    /**
     * Handles the user selecting a delivery method from the delivery method dialog
     */
    private void selectDelivery(DeliveryMethod method){

        this.deliveryMethod = method;
        setTextStyled(deliveryMethodView, MedicationRefillUtils.getDeliveryMethodText(this, method.getType()));
        //Filter pharmacies for the new delivery methods
        filterPharmacies(this.deliveryMethod);
        updatePharmacyDisplay();
        // paymentRequired is recomputed only for non-pickup methods with payment options.
        // Otherwise it keeps its previous value.
        if(deliveryMethod.getType() != DeliveryMethod.DeliveryMethodType.Pickup && method.getPaymentMethods() != null)
            paymentRequired = paymentInfoResponse != null && paymentInfoResponse.getTotalPreAuthorizationAmount() != null
                    && paymentInfoResponse.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0;
        updateDeliveryUi(method.getType());

        // Make sure the Request button is enabled/disabled accordingly.
        setRequestEnabled(this.validateForm(false));
    }


    /**
     * Displays the delivery method block and sets the filled value
     * @param selectedPharmacy Pharmacy to filter by.
     */
    private void setupDeliveryMethods(Pharmacy selectedPharmacy){

        if(deliveryMethods != null && !deliveryMethods.isEmpty()) {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliverySeparator.setVisibility(View.VISIBLE);
            deliveryMethodView.setVisibility(View.VISIBLE);
            //If only one method is supported, show it in the subtle text color.
            if(deliveryMethods.size() == 1) {
                setTextStyled(deliveryMethodView, MedicationRefillUtils.getDeliveryMethodText(this, ((DeliveryMethod) deliveryMethods.get(0)).getType()));
                deliveryMethodView.setTextColor(ColorHelper.getColor(this, R.color.wp_SubtleTextColor));
                deliveryMethod = (DeliveryMethod) deliveryMethods.get(0);
                updateDeliveryUi(((DeliveryMethod) deliveryMethods.get(0)).getType());
            } else if(selectedPharmacy != null) {
                //More than one is supported, so use the pharmacy's first listed supported delivery method.
                deliveryMethod = findMatchingDelivery(selectedPharmacy);
                setTextStyled(deliveryMethodView, MedicationRefillUtils.getDeliveryMethodText(this, deliveryMethod.getType()));
                deliveryMethodView.setTextColor(ColorHelper.getColor(this, R.color.wp_SubtleTextColor));
                deliveryMethodView.setTextColor(tintColor);
                updateDeliveryUi(deliveryMethod.getType());
            } else{
                deliveryMethod = (DeliveryMethod) deliveryMethods.get(0);
                setTextStyled(deliveryMethodView, MedicationRefillUtils.getDeliveryMethodText(this, deliveryMethod.getType()));
                deliveryMethodView.setTextColor(tintColor);
                updateDeliveryUi(deliveryMethod.getType());
            }
        }
        else {
            //No delivery methods are listed, so use pickup.
            deliveryMethodLayout.setVisibility(View.GONE);
            deliverySeparator.setVisibility(View.GONE);
            // With no delivery methods at all, the UI falls back to Pickup with a null
            // deliveryMethod, which the request sends as "1".
            deliveryMethod = null;
            updateDeliveryUi(DeliveryMethod.DeliveryMethodType.Pickup);
        }
    }

    /**
     * True if the pharmacy is available via the current selected delivery method
     * @param _currentPharmacy Pharmacy to check.
     * @return True if the pharmacy is available via the current selected delivery method
     */
    private boolean pharmacySupportsDelivery(Pharmacy _currentPharmacy){

        ArrayList methods = _currentPharmacy.getDeliveryMethods();
        for(Object method: methods) {
            DeliveryMethod dm = (DeliveryMethod)method;
            // deliveryMethod must be non-null here. A null value ends in a NullPointerException.
            if(dm.getType() == this.deliveryMethod.getType()){
                //Found a matching method type.
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the refill request to the server
     */
    private void submitRefill() {

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onSuccess(Object _response) {
                this.parseResponse((String)_response);
            }

            @Override
            public void onFailure(WebServiceResult errorResult) {
                handleServiceResponse(errorResult, true);
            }

            protected void parseResponse(String response) {
                refillResponse = (MedicationRefillResponse)XmlUtils.parseObject(response, "MedicationRefillResponse", MedicationRefillResponse.class);

                int errorString = -1;
                if(refillResponse == null) {
                    errorString = R.string.wp_medications_refill_network_error;
                }
                else {
                    PaymentResponse confirmationDetails = refillResponse.getPaymentResponse();
                    // With payment info and an amount due, the payment status decides the result; otherwise the refill status does.
                    if(!canRefillDirect ||  confirmationDetails == null || !isPaymentAmountDue(true)) {
                        String status = refillResponse.getStatus();
                        if (status != null) {
                            // Status strings are compared without regard to case. Any value other
                            // than the two pickup-time errors and "Success" gives the generic
                            // refill error.
                            if (status.equalsIgnoreCase("PickupTimeTooSoon")) {
                                errorString = R.string.wp_medications_pickup_time_too_soon_error;
                            } else if (status.equalsIgnoreCase("PickupTimeOutsideWorkingHours")) {
                                errorString = R.string.wp_medications_pickup_time_outside_hours_error;
                            } else if (!status.equalsIgnoreCase("Success")) {
                                errorString = R.string.wp_medications_refill_error;
                            }
                        } else {
                            errorString = R.string.wp_medications_refill_error;
                        }
                    }
                    else {
                        // Only Declined and Undefined count as failures. Any other payment status
                        // goes on to confirmation.
                        if(confirmationDetails.getResultStatus() == PaymentResponse.ResultStatus.Declined){
                            errorString = R.string.wp_billing_paymentdeclined;
                        }
                        else if(confirmationDetails.getResultStatus() == PaymentResponse.ResultStatus.Undefined){
                            errorString = R.string.wp_medications_refill_error;
                        }
                    }

                }
                // Medication details are merged and saved even when an error is shown, so local
                // state matches the server after a partial failure.
                if(refillResponse != null)
                    mergeMedicationDetails(refillResponse.getRefillDetails(), refillResponse.getDisplayList());
                // String resource IDs are positive, so the -1 sentinel never triggers an error
                // here.
                if(errorString > 0){
                    //Clear the spinner, set the error string.
                    showErrorResource(errorString);
                } else {
                    // This checks the estimated price, while the request decides payment using the
                    // pre-authorization total.
                    if(canRefillDirect && isPaymentAmountDue(false)) {
                        launchPaymentConfirmation(refillResponse.getPaymentResponse());
                    }
                    else {
                        //Set the request button gray-ed out - we've sent the request.
                        setRequestEnabled(false);
                        String message = CustomStrings.getString(MedRefillActivity.this, CustomStrings.StringType.RX_REFILL_REQUEST_SUCCESS);
                        Toast.makeText(MedRefillActivity.this, message, Toast.LENGTH_LONG).show();
                        openMedications();
                    }
                }
                // This runs after both the error and success paths, so the button ends up enabled
                // whatever happened above.
                setRequestEnabled(true);
            }
        };


        // Make the xml request
        CustomAsyncTask asyncTask = new CustomAsyncTask(this, getString(R.string.wp_medicationrefill_sendingRequest),
                callback);
        String request = buildRefillRequestXml();
        if (StringUtils.isBlank(request))
            return;
        asyncTask.setShowLoading(true);
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        asyncTask.postForm("medication/refillRequest", request, WPUser.getActiveIndex());

    }

    /**
     * Restores a retained instance; nothing is retained by this activity.
     * @param argument The retained instance state argument.
     * @return Always false.
     */
    @Override
    protected boolean restoreCustomInstance(Object argument) {
        return false;
    }

    /**
     * Launches the date picker fragment to allow the user to choose the pharmacy pick-up date
     * @param dateInPast True if the previously chosen date was in the past.
     */
    public void launchDatePicker(boolean dateInPast) {

        // This replaces the JVM-wide default locale while the pickers are open. It is put back
        // only when a picker closes with a reason other than a hand-off.
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.dismissReason = dialogDismissReason.CANCEL;
        this.dateOnly = false;
        Pharmacy selectedPharmacy = (Pharmacy) this.visiblePharmacies.get(this.selectedPharmacyIndex);
        Calendar dateCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());

        if(this.pickupDate != null) {
            dateCal.setTime(this.pickupDate);
        }

        int year = dateCal.get(Calendar.YEAR);
        int month = dateCal.get(Calendar.MONTH);
        int day = dateCal.get(Calendar.DAY_OF_MONTH);
        CharSequence message = buildPharmacyLabel(selectedPharmacy, dateInPast);

        // Only future dates can be picked here. A past date can still come back, which the check
        // in onDateSelected handles by reopening the picker.
        DatePickerFragment datePicker = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Future, null);
        datePicker.setMessage(message);
        datePicker.setAcceptButton(getString(R.string.wp_medicationrefill_alert_date_positive));
        datePicker.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
     * Handles when the date is selected from the pick up date dialog
     *
     * @param datePickerFragment The date picker that originated this callback.
     * @param year  The chosen year.
     * @param month The chosen month.
     * @param day   The chosen day.
     * @return True
     */
    @Override
    public boolean onDateSelected(DatePickerFragment datePickerFragment, int year, int month, int day) {

        // A negative year, month or day means the user cleared the date, so the pickup date and
        // time are reset.
        if(year < 0 || month < 0 || day < 0)
        {
            //User cleared the date. -1 on any element will clear pickup date.
            this.dismissReason = dialogDismissReason.FINISHED;
            clearPickupTime();
        }
        else {
            this.pickupCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            this.pickupCalendar.set(Calendar.YEAR, year);
            this.pickupCalendar.set(Calendar.MONTH, month);
            this.pickupCalendar.set(Calendar.DAY_OF_MONTH, day);
            Calendar nowCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            DateUtil.clearTimeOfDay(nowCal);
            // Example: if today starts at 00:00:00.000, nowCal becomes 23:59:59.999 yesterday. A
            // pickup date anywhere in today is then not before it, and only earlier days count as
            // past.
            nowCal.add(Calendar.MILLISECOND, -1); // One millisecond before today, so that today itself is not before it.
            if (this.pickupCalendar.before(nowCal)) {
                // The date is in the past, so the date picker is reopened with the error message.
                // Marking the dismissal as a hand-off stops onDateCancelled from restoring locale
                // and orientation in between.
                this.dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchDatePicker(true);
            } else {
                // A valid date hands off to the time picker. The locale and portrait lock stay in
                // place until that picker finishes.
                this.dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(false);
            }
        }
        return true;
    }

    @Override
    public void onDateCancelled()
    {
        // For a hand-off, only the flag is reset, so the next dismissal restores state. Any other
        // reason ends the picker flow and undoes the locale and orientation changes made in
        // launchDatePicker.
        switch (this.dismissReason) {
            case LAUNCHANOTHERDIALOG:
                this.dismissReason = dialogDismissReason.CANCEL;
                break;

            default:
                // defaultLocale is captured in onLoginCreate, before any picker replaces the
                // process-wide default locale.
                Locale.setDefault(defaultLocale);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                this.dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    /**
     * Launches the time picker fragment to allow the user to choose the pharmacy pick-up time
     * @param timeInPast True if the previously chosen time was in the past.
     */
    public void launchTimePicker(boolean timeInPast) {
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        Pharmacy selectedPharmacy = (Pharmacy) this.visiblePharmacies.get(this.selectedPharmacyIndex);
        TimePickerDialogFragment.TimePickerType typeAllowed;
        typeAllowed = TimePickerDialogFragment.TimePickerType.All;
        // pickupCalendar must already be set. onDateSelected assigns it before calling
        // launchTimePicker, and clearPickupTime sets it back to null.
        if(DateUtil.isTodayInDefaultZone(this.pickupCalendar.getTime())){
            //Disallow past times
            typeAllowed = TimePickerDialogFragment.TimePickerType.FUTURE;
        }

        Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        if (this.pickupDate != null) {
            cal.setTime(this.pickupDate);
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        CharSequence message = buildPharmacyLabel(selectedPharmacy, timeInPast);
        TimePickerDialogFragment timePicker = TimePickerDialogFragment.newInstance(hour, minute, typeAllowed, null);
        timePicker.setListener(this);
        timePicker.setMessage(message);
        timePicker.setTitle(DateUtil.formatDateWithType(this, this.pickupCalendar.getTime(),
                DateUtil.DateFormatType.RELATIVE));
        timePicker.show(getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    /**
     * Restores the activity state
     *
     * @param arguments Bundle containing the state.
     */
    @Override
    protected void onActivityStateRestored(Bundle arguments) {

        //Pharmacy list
        ArrayList pharmacies = arguments.getParcelableArrayList("ParcelPharmacyList");
        // Restored pharmacies mark the data as loaded, so no new pharmacy request is needed.
        if (pharmacies != null) {
            this.pharmacies = pharmacies;
            this.selectedPharmacyIndex = arguments.getInt("SelectedPharmacyIndex");
            this.allowFreeTextPharmacy = arguments.getBoolean("AllowFreeTextPharmacy");
            this.hasLoadedPharmacies = true;
            //Visible pharmacy list
            visiblePharmacies = arguments.getParcelableArrayList("ParcelVisiblePharmacyList");
            //Delivery methods list
            deliveryMethods = arguments.getParcelableArrayList("ParcelSupportedDeliveryMethods");

        }

        //Pickup date
        long savedPickupDate = arguments.getLong("PickupDateTime");
        // getLong returns 0 when the key is absent, so an epoch-zero pickup date cannot be told
        // apart from no date and is not restored.
        if (savedPickupDate != 0) {
            this.pickupDate = new Date(savedPickupDate);
        }

        Parcelable savedSelection = arguments.getParcelable(".medications.MedRefillActivity#selectedDeliveryMethod");
        // The instanceof check also rejects null, which makes the null test redundant but
        // harmless.
        if(savedSelection != null && savedSelection instanceof DeliveryMethod)
            deliveryMethod = (DeliveryMethod)savedSelection;
    }

    /**
     * Updates the view once the pharmacies have been loaded.
     */
    @Override
    protected void onLoadSucceeded() {

        if (hasLoadedPharmacies) {
            if (this.pharmacies.size() == 0 && !this.allowFreeTextPharmacy) {
                TextView emptyView = (TextView) findViewById(R.id.medicationrefill_pharmaciesEmpty);
                emptyView.setText(CustomStrings.getString(this,
                        CustomStrings.StringType.RX_REFILL_NO_AVAILABLE_PHARMACIES));
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                this.requestButton.setVisibility(View.GONE);
            } else {
                Pharmacy selectedPharmacy = null;
                if(this.selectedPharmacyIndex != -1) {
                    if(visiblePharmacies != null) {
                        selectedPharmacy = (Pharmacy) visiblePharmacies.get(selectedPharmacyIndex);
                    } else {
                        selectedPharmacy = (Pharmacy) pharmacies.get(selectedPharmacyIndex);
                    }
                    setTextStyled(pharmacyNameView,selectedPharmacy.getName());
                    // This condition repeats the outer branch's opposite, so the subtle color is
                    // never applied here.
                    if(this.pharmacies.size() == 0 && !this.allowFreeTextPharmacy)
                        pharmacyNameView.setTextColor(ColorHelper.getColor(this, R.color.wp_SubtleTextColor));
                }
                else
                    setRequestEnabled(false);
                if(this.deliveryMethod != null) {
                    selectDelivery(this.deliveryMethod);
                    // A restored pickup selection redisplays the saved date and time after
                    // delivery is reapplied.
                    if(this.deliveryMethod.getType() ==  DeliveryMethod.DeliveryMethodType.Pickup && this.pickupDate != null) {
                        setPickupDateTime(this.pickupDate);
                    }
                }
            }
        }

        setRequestEnabled(this.validateForm(false));
    }

    /**
     * Requests the preferred pharmacies.
     */
    @Override
    protected void onLoadFailed() {
        this.requestPreferredPharmacies();
    }

    /**
     * Determines if the activity has all of its required data.
     *
     * @return Always false.
     */
    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    /**
     * Determines if the activity has all of its required data.
     *
     * @return True if the pharmacies have been loaded.
     */
    @Override
    protected boolean hasRequiredData() {
        return this.hasLoadedPharmacies;
    }

    /**
     * Retrieves the resource id of the layout to inflate when drawing this activity's layout.
     *
     * @return The resource id of the layout to inflate when drawing this activity's layout.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.wp_med_refill;
    }

    /**
     * Creates the label for the pharmacy
     *
     * @param pharmacy - The pharmacy for which to build the time label
     * @param dateInPast - True if the date selected is in the past
     *
     * @return A pharmacy's label
     */
    public CharSequence buildPharmacyLabel(Pharmacy pharmacy, boolean dateInPast) {

        String message = pharmacy.getName() + "\n";
        // Show the pharmacy hours if known.
        if (!StringUtils.isBlank(pharmacy.getHours())) {
            message += pharmacy.getHours();
        }
        else{
            message += this.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        // The pharmacy name plus "\n" is never blank, so this fallback does not fire for a named
        // pharmacy.
        if (StringUtils.isBlank(message)) {
            message = this.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if(dateInPast){
            // Slot 0 holds the pharmacy text and slot 1 the bold past-date error, filled into the
            // format resource.
            String messages[] = {"", ""};
            messages[0] = message;
            messages[1] = getString(R.string.wp_datetimepicker_errorPickFuture);
            CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
            CharacterStyle[][] styles = {null, {boldStyle}};

            return UiUtil.formatStyledString(
                    this,
                    messages,
                R.string.wp_medicationrefill_datepicker_pastdateselected,
                styles
                    );

        }
        return message;
    }

    /**
     * Builds an object representing the retained state of this activity performing an orientation change.
     *
     * @return Always null.
     */
    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * Initializes the activity.
     */
    @Override
    protected void onInitialize() {

        setTitle(CustomStrings.getString(this, CustomStrings.StringType.RX_REFILL_DETAILS_HEADER));

        // Fetch the tint color and apply branding colors
        IPETheme theme = ContextProvider.getCurrentTheme();

        if(theme != null)
            tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        applyBranding();

        //Set up input field filters
        InputFilter filter[] = {
                new LengthToastFilter(this, 500, getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf (500))),
                new CharacterSetInputFilter(this)
        };
        commentsField.setFilters(filter);

        // Only show the delivery method if orders can be sent directly within MyChart.
        if(canRefillDirect)
        {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliverySeparator.setVisibility(View.VISIBLE);
        }

        //Hide the free-text comments field when medication-level comments are enabled
        if(levelCommentsEnabled)
            this.commentsField.setVisibility(View.GONE);
        else
            this.commentsField.setVisibility(View.VISIBLE);

        populateMedicationRows(false);
        updatePickupTimeText();
    }

    /**
     * Saves the activity state to arguments.
     *
     * @param arguments Bundle containing the state.
     */
    @Override
    protected void onSaveState(Bundle arguments) {

        // Pharmacies
        if (this.hasLoadedPharmacies) {
            arguments.putParcelableArrayList("ParcelPharmacyList", this.pharmacies);
            arguments.putInt("SelectedPharmacyIndex", this.selectedPharmacyIndex);
            arguments.putBoolean("AllowFreeTextPharmacy", this.allowFreeTextPharmacy);

            //Pharmacies that can be displayed with the given delivery method. Not necessarily all delivery methods supported.
            arguments.putParcelableArrayList("ParcelVisiblePharmacyList", this.visiblePharmacies);
            //List of all supported delivery methods.
            arguments.putParcelableArrayList("ParcelSupportedDeliveryMethods", this.deliveryMethods);

        }

        //Save pickup date time
        if (this.pickupDate != null) {
            arguments.putLong("PickupDateTime", this.pickupDate.getTime());
        }

        //save delivery method
        if(this.deliveryMethod != null)
            arguments.putParcelable(".medications.MedRefillActivity#selectedDeliveryMethod", deliveryMethod);
    }

    /**
     * Called when the time is selected from the time picker
     * @param timePickerFragment the TimePickerDialogFragment that originated this callback.
     * @param hour hour>=0 the hour that was set; a value of -1 indicates the time was cleared
     * @param minute minute >= 0 the minute that was set; if hour == -1 this value has no meaning.
     * @return True
     */
    @Override
    public boolean onTimeSet(TimePickerDialogFragment timePickerFragment, int hour, int minute) {
        // A negative hour or minute means the time was cleared. The chosen date is then kept
        // without a time through setDateOnly.
        if (hour >= 0 && minute >= 0) {
            this.pickupCalendar.set(Calendar.HOUR_OF_DAY, hour);
            this.pickupCalendar.set(Calendar.MINUTE, minute);
            Calendar nowCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // nowCal includes the current time of day. For today, any minute earlier than now
            // reopens the time picker with the past-time message.
            if (this.pickupCalendar.before(nowCal)) {
                this.dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(true);
                return true;
            } else {
                this.dismissReason = dialogDismissReason.FINISHED;
                setPickupDateTime(this.pickupCalendar.getTime());
            }
        } else {
            this.dismissReason = dialogDismissReason.FINISHED;
            setDateOnly(this.pickupCalendar.getTime());
        }
        return true;
    }

    @Override
    public void onDismissed(boolean confirmed)
    {
        // Same rule as onDateCancelled: only a dismissal that is not a hand-off to another picker
        // restores the default locale and sensor orientation.
        switch (this.dismissReason) {
            case LAUNCHANOTHERDIALOG:
                this.dismissReason = dialogDismissReason.CANCEL;
                break;

            default:
                Locale.setDefault(defaultLocale);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                this.dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    /**
     * Handles results from other activities.
     *
     * @param requestCode The request which originated the launch of the activity.
     * @param resultCode  The result sent back by the other activity.
     * @param data        Any data provided by the other activity.
     */
    @Override
    protected void onApiActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the card selection started by openPaymentWebPage. The button state is
        // re-checked whatever the result.
        if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if(extras.getBoolean("success")) {
                    creditCard = (CreditCard)extras.getParcelable("SelectedCard");
                    NumberFormat numberFormat = FormatterUtil.getNumberFormat();
                    String expiration = getString(
                            R.string.wp_billing_creditcardexpirationdate,
                            numberFormat.format(Integer.parseInt(creditCard.getExpirationMonth())),
                            creditCard.getExpirationYear());
                    setTextStyled(paymentMethodNameView, getString(BillingUtils.getCardStringId(creditCard.getBrand().getKey())) + " " + expiration);
                }
            }
        }

        // Make sure the Request button is enabled/disabled accordingly.
        setRequestEnabled(this.validateForm(false));
    }

    /**
     * Initializes the refill state from the intent extras.
     *
     * @param savedInstance Bundle containing saved state.
     */
    @Override
    public void onLoginCreate(Bundle savedInstance) {
        super.onLoginCreate(savedInstance);
        this.selectedPharmacyIndex = -1;
        this.pickupTimeText = "";
        this.pickupDateText = "";
        this.medications = MedicationStore.getMedications();

        this.medicationIds = this.getIntent().getExtras().getStringArrayList("MedicationIDsList");
        this.medicationComments = this.getIntent().getExtras().getStringArrayList("RefillCommentsList");
        // This must run before any picker opens, because launchDatePicker and launchTimePicker
        // overwrite the default locale that is saved here.
        this.defaultLocale = Locale.getDefault();
    }

    public void refillRequest(View target)
    {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(this.commentsField.getWindowToken(),0);
        if(this.validateForm(true))
            submitRefill();
    }

    @SuppressLint("InflateParams")
    public void selectDeliveryMethod(View target) {

        // The dialog opens only when there is a real choice, meaning two or more methods.
        if (this.deliveryMethods == null || this.deliveryMethods.size() <= 1) {
            //No alternative delivery methods
            return;
        }

        // The dialog and adapter are built once and reused. The adapter's starting selection comes
        // from the method selected the first time.
        if(this.deliveryDialog == null){
            // Build the delivery method dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            //Get the view to show as the dialog
            LayoutInflater medicationpharmacylistInflater = this.getLayoutInflater();
            View dialogView = medicationpharmacylistInflater.inflate(R.layout.wp_simple_list, null);

            // Set the title of the dialog.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(R.string.wp_medicationrefill_deliveryMethod);

            // Create the delivery method adapter.
            this.deliveryAdapter = new DeliveryMethodAdapter(this, this.deliveryMethods, this.pharmacyNote != null ? this.pharmacyNote : "", this.deliveryMethods.indexOf(this.deliveryMethod));

            // Locate the list view control and assign the adapter to it.
            ListView listView = (ListView)dialogView.findViewById(R.id.Simple_List);
            listView.setAdapter(this.deliveryAdapter);

            // Handle a delivery method being selected from the list.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            DeliveryMethod selectedDeliveryMethod = (DeliveryMethod)deliveryAdapter.getItem(position);
                            deliveryAdapter.setSelectedIndex(position);
                            // Set the selected delivery method on the activity
                            selectDelivery(selectedDeliveryMethod);
                            deliveryDialog.dismiss();
                        }
                    });

            // Add the view to the dialog.
            dialogBuilder.setView(dialogView);
            this.deliveryDialog = dialogBuilder.create();

        }
        // Show the delivery method dialog.
        this.deliveryAdapter.notifyDataSetChanged();
        this.deliveryDialog.show();
    }

    public void selectPaymentMethod(View target) {

        if(deliveryMethod == null) {
            showErrorResource(R.string.wp_medicationrefill_deliveryMethodRequired);
            return;
        }
        else if(selectedPharmacyIndex == -1){
            showErrorResource(R.string.wp_medicationrefill_pharmacyRequired);
            return;
        }

        List paymentMethods = deliveryMethod.getPaymentMethods();
        // The card web page opens only when the delivery method has payment methods, and it
        // requires a selected pharmacy.
        if( paymentMethods != null) {
            openPaymentWebPage();
        }
    }

    /**
     * Opens the pharmacy list.
     */
    @SuppressLint("InflateParams")
    public void selectPharmacyList(View target) {

        // Only show the dialog if there are pharmacies available to choose from or if free text is available
        if (this.pharmacies.size() > 0 || this.allowFreeTextPharmacy) {

            // Restrict the dialog to portrait mode.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Build the pharmacy list dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            // Get the view to show as the dialog
            LayoutInflater medicationpharmacylistInflater = this.getLayoutInflater();
            View dialogView = medicationpharmacylistInflater.inflate(R.layout.wp_med_pharmacy_list, null);

            // Set the title of the dialog.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(R.string.wp_medicationrefill_pharmacyselect);


            //Initialize the pharmacy filter if it is not already set.
            if(visiblePharmacies == null || visiblePharmacies.isEmpty()){
                filterPharmacies(deliveryMethod);
            }

            // Get the pharmacy list.
            boolean showFreeTextView = this.allowFreeTextPharmacy;
            if(canRefillDirect){
                // With direct refill, free-text pharmacies are offered only for pickup, matching
                // collectDeliveryMethods, which adds Pickup for free-text pharmacies.
                showFreeTextView = this.allowFreeTextPharmacy && this.isPickup;
            }

            this.pharmacyAdapter = new PharmacyAdapter(
                    this,
                    R.layout.wp_med_pharmacy_row,
                    this.visiblePharmacies,
                    this.selectedPharmacyIndex,
                    showFreeTextView);

            // Locate the list view control and assign the adapter to it.
            ListView listView = (ListView)dialogView.findViewById(R.id.medicationpharmacylist_list);
            listView.setAdapter(this.pharmacyAdapter);

            listView.setItemsCanFocus(true);
            // The list is scrolled to the current selection. With nothing selected, the index is
            // -1.
            listView.setSelectionFromTop(this.selectedPharmacyIndex, 0);

            // Handle a pharmacy being selected from the list.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Set the selected index on the picker adapter which updates the display
                            // whenever the view is redrawn.
                            pharmacyAdapter.setSelectedIndex(position);
                            pharmacyAdapter.notifyDataSetChanged();

                            // Check if hitting the list item or the free text
                            // List item selected - verify that didn't select the edit text
                            if (position < visiblePharmacies.size()) {
                                //Set the selected index on the activity
                                if(selectedPharmacyIndex != pharmacyAdapter.getSelectedIndex())
                                {
                                    onPharmacySelected(pharmacyAdapter.getSelectedIndex(), pharmacyAdapter.getFreeTextPharmacy());
                                    pharmacyAdapter.clearFreeText();
                                }
                                pharmacyDialog.dismiss();
                                showPharmacyAndDelivery();
                            }
                        }
                    });

            listView.setOnScrollListener(
                    new AbsListView.OnScrollListener() {

                        @Override
                        public void onScroll (AbsListView absView,int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

                        @Override
                        public void onScrollStateChanged (AbsListView view, int scrollState) {

                            // Remove the focus from the edit text when the list scrolls
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){

                                // Scrolling moves focus away from the free-text field, so its
                                // recycled row does not keep the keyboard.
                                View focusedEdit = getCurrentFocus();
                                if (focusedEdit != null && focusedEdit instanceof EditText){
                                    focusedEdit.clearFocus();
                                }
                            }
                        }
                    }
            );

            // Handle the done button being selected, which closes the dialog.
            dialogBuilder.setPositiveButton(R.string.wp_generic_done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clear the focus from the free text edit and re-set the free text pharmacy.
                    pharmacyAdapter.submitFreeText();
                    // Done applies either a typed free-text pharmacy or a changed row selection.
                    if(pharmacyAdapter.hasFreeText() || selectedPharmacyIndex != pharmacyAdapter.getSelectedIndex()) {
                        onPharmacySelected(pharmacyAdapter.getSelectedIndex(), pharmacyAdapter.getFreeTextPharmacy());
                        pharmacyAdapter.clearFreeText();
                    }
                    pharmacyDialog.dismiss();
                }
            });

            // Handle the cancel button being selected, which dismisses the dialog.
            dialogBuilder.setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {

                // Handle the cancel being selected.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pharmacyAdapter.clearFreeText();
                    pharmacyDialog.dismiss();
                }
            });

            // Add the view to the dialog.
            dialogBuilder.setView(dialogView);
            this.pharmacyDialog = dialogBuilder.create();

            this.pharmacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Free text is reset and the orientation lock released on every dismissal,
                    // including back and cancel.
                    pharmacyAdapter.resetFreeText();
                    MedRefillActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            });

            // Show the pharmacy dialog.
            this.pharmacyAdapter.notifyDataSetChanged();
            this.pharmacyDialog.show();
            // Clear the not-focusable and alt-focusable-IM flags so the free text field can show the keyboard
            Window window = this.pharmacyDialog.getWindow();
            // These flags are cleared after show() so the EditText inside the dialog can get focus
            // and raise the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void selectPickupDateTime(View view)
    {
        if(this.selectedPharmacyIndex == -1)
            showErrorResource(R.string.wp_medicationrefill_pharmacyRequired);
        else
            launchDatePicker(false);
    }

    /**
     * Filters the pharmacies by those that support the given delivery method
     * @param method Filter that contains type
     */
    private void filterPharmacies(DeliveryMethod method){

        Pharmacy selectedPharmacy = null;
        if(visiblePharmacies == null)
        {
            visiblePharmacies = new ArrayList();
            if(selectedPharmacyIndex != -1)
                selectedPharmacy = (Pharmacy)pharmacies.get(selectedPharmacyIndex);
        }
        else if(!visiblePharmacies.isEmpty()) {
            //cache the selected pharmacy.
            if(selectedPharmacyIndex != -1)
                selectedPharmacy = (Pharmacy) visiblePharmacies.get(selectedPharmacyIndex);
            // The selected pharmacy is cached before the list is cleared, so its index can be
            // remapped into the filtered list afterwards.
            visiblePharmacies.clear();
        }

        for(Object obj: pharmacies){
            Pharmacy pharmacy = (Pharmacy) obj;
            ArrayList methods = pharmacy.getDeliveryMethods();
            for(Object delivObj: methods){
                DeliveryMethod dm = (DeliveryMethod)delivObj;
                // With no delivery method, the filter falls back to pharmacies offering Pickup.
                // Each pharmacy is added at most once.
                if(method != null) {
                    if (method.getType() == dm.getType()) {
                        visiblePharmacies.add(pharmacy);
                        // if we've already added it, stop
                        break;
                    }
                } else {  // No delivery method selected, so filter by pickup
                    if (DeliveryMethod.DeliveryMethodType.Pickup == dm.getType()) {
                        visiblePharmacies.add(pharmacy);
                        // if we've already added it, stop
                        break;
                    }
                }
            }
        }

        if(selectedPharmacy != null)
            selectedPharmacyIndex = visiblePharmacies.indexOf(selectedPharmacy);
        // A filtered list with exactly one pharmacy selects it automatically.
        if(selectedPharmacyIndex == -1 && visiblePharmacies.size() == 1) {
            selectedPharmacyIndex = 0;
        }
    }

    /**
     * Enables or disables the Request button.
     *
     * @param enabled True if the Request button should be enabled.
     */
    private void setRequestEnabled(boolean enabled) {
        this.requestButton.setPseudoEnabled(enabled);
    }

    /**
     * Sets the pickup date and time and shows them.
     * @param pickedPharmacyDate Date and time chosen from the pickers.
     */
    private void setPickupDateTime(Date pickedPharmacyDate){
        this.dateOnly = false;
        pickupDate = pickedPharmacyDate;
        pickupDateText = DateUtil.formatDate(MedRefillActivity.this, pickupDate);
        pickupTimeText = DateUtil.formatDateWithType(MedRefillActivity.this, pickupDate, DateUtil.DateFormatType.TIME);

        setTextStyled(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
    }

    /**
     * Sets a pickup date without a time and shows it.
     * @param pickedPharmacyDate Date chosen from date picker.
     */
    private void setDateOnly( Date pickedPharmacyDate){
        this.dateOnly = true;
        pickupDate = pickedPharmacyDate;
        pickupDateText = DateUtil.formatDate(MedRefillActivity.this, pickupDate);

        setTextStyled(pickupTimeView, pickupDateText);
    }

    /**
     * Clears out pickup date time and shows the placeholder text
     */
    public void clearPickupTime() {
        pickupDate = null;
        pickupDateText = "";
        pickupTimeText = "";
        // Clearing pickupCalendar means launchTimePicker cannot run until a new date is chosen.
        pickupCalendar = null;
        setPlaceholderText(pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }

    /**
     * Updates or clears out the delivery method and #{@link CreditCard}
     *
     * @param pharmacy The selected pharmacy with which the delivery method should be updated.
     */
    private void updateDeliveryForPharmacy(Pharmacy pharmacy) {

        if (this.canRefillDirect) {
            // Set up the delivery method list
            setupDeliveryMethods(pharmacy);
        }
        else {
            this.deliveryMethodLayout.setVisibility(View.GONE);
            this.deliverySeparator.setVisibility(View.GONE);
            this.deliveryMethod = null;
            resetPaymentState();
        }
    }

    /**
     * Resets all of the payment views and payment state of the activity
     */
    private void resetPaymentState()
    {
        this.pickupTimeLayout.setVisibility(View.GONE);
        this.paymentMethodLayout.setVisibility(View.GONE);
        this.paymentAmountLayout.setVisibility(View.GONE);
        this.paymentMethodSeparator.setVisibility(View.GONE);
        this.paymentAmountSeparator.setVisibility(View.GONE);
        this.pickupTimeSeparator.setVisibility(View.GONE);
        // The payment selection is fully reset, so the user must pick a card again after this.
        this.cardIndex = 0;
        this.selectedCardId = -1;
        this.isPickup = false;
        setPlaceholderText(paymentMethodNameView, R.string.wp_medicationrefill_select);

        this.deliveryMethod = null;
        this.paymentCategory = null;
        this.creditCard = null;
        this.paymentRequired = false;

        this.validateForm(false);
    }

    /**
     * Sends the request to determine which pharmacies are preferred for the given medications
     */
    private void requestPreferredPharmacies() {
        // Show the loading display
        setLoadingVisible(true);

        // Request the preferred pharmacies from the server
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object _response) {
                this.parseResponse((String)_response);
            }

            @Override
            public void onFailure(WebServiceResult errorResult) {
                handleServiceResponse(errorResult, true);
            }

            protected void parseResponse(String response) {
                PharmacyPreferencesParser parser = (PharmacyPreferencesParser)XmlUtils.parseObject(
                        response,
                        "PreferredPharmaciesResponse",
                        PharmacyPreferencesParser.class);

                onPreferredPharmacies(parser);
            }
        };

        // Build and send the request
        CustomAsyncTask request = new CustomAsyncTask(this, callback);
        request.setShowLoading(false);
        PreferredPharmaciesRequest preferredPharmaciesRequest = new PreferredPharmaciesRequest(this.medicationIds);
        request.setNamespace(preferredPharmaciesRequest.getNamespace());
        // Only the 2018 service namespace takes a posted body. Older namespaces fetch the same
        // endpoint with a plain GET.
        if (preferredPharmaciesRequest.getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service))
            request.postForm(preferredPharmaciesRequest.getEndpoint(), preferredPharmaciesRequest.buildPreferredPharmaciesRequest(),
                WPUser.getActiveIndex());
        else
            request.getData(preferredPharmaciesRequest.getEndpoint(), WPUser.getActiveIndex());
    }

    /**
     * Handles the preferred pharmacies response: builds the pharmacy list, picks the initial pharmacy and
     * sets up the delivery methods.
     * @param parser The parsed preferred pharmacies response.
     */
    private void onPreferredPharmacies(PharmacyPreferencesParser parser) {
        ArrayList pharmacyList = parser.getPreferredPharmacies();
        if (pharmacyList == null) {
            pharmacyList = new ArrayList<>(0);
        }
        this.allowFreeTextPharmacy = parser.isAllowFreeTextPharmacy();
        this.pickupAllowed = parser.isShowPickupDateTime();
        if (parser.shouldIncludeOwningPharmacy()) {
            // Put the fill pharmacies passed to this activity at the front of the list.
            this.pharmacies = getIntent().getExtras().getParcelableArrayList("FillPharmacies");
            for (Object obj : this.pharmacies) {
                Pharmacy pharmacy = (Pharmacy) obj;
                // && binds tighter than ||. A fill pharmacy is skipped when it is non-integrated
                // while only integrated pharmacies are allowed, or when it is already in the
                // response list by equals.
                if (parser.isIntegratedOnly() && !pharmacy.isIntegrated() || pharmacyList.contains(pharmacy)) {
                    continue;
                }
                // Each kept fill pharmacy is inserted at index 0, which reverses their order.
                // Example: fill pharmacies [A, B] plus response [C] gives [B, A, C].
                pharmacyList.add(0, pharmacy);
            }
        }
        this.pharmacies = pharmacyList;
        // With no pharmacies and no free-text entry, delivery setup is skipped, and
        // onLoadSucceeded shows the no-pharmacies message.
        if (pharmacyList.size() > 0 || this.allowFreeTextPharmacy) {
            collectDeliveryMethods(this.pharmacies);
            String commonPharmacyId = getIntent().getExtras().getString("CommonPharmacyID");
            Pharmacy selectedPharmacy = null;
            if (!StringUtils.isBlank(commonPharmacyId)) {
                for (int i = 0; i < this.pharmacies.size(); i++) {
                    Pharmacy pharmacy = (Pharmacy) this.pharmacies.get(i);
                    // The first pharmacy whose ID equals the common pharmacy ID from the intent
                    // becomes the initial selection.
                    if (pharmacy.getId().equals(commonPharmacyId)) {
                        this.selectedPharmacyIndex = i;
                        selectedPharmacy = pharmacy;
                        break;
                    }
                }
            }
            // A single pharmacy is selected automatically when no common pharmacy matched.
            if (this.pharmacies.size() == 1 && this.selectedPharmacyIndex == -1) {
                this.selectedPharmacyIndex = 0;
                selectedPharmacy = (Pharmacy) this.pharmacies.get(0);
            }
            if (selectedPharmacy != null) {
                updateDeliveryForPharmacy(selectedPharmacy);
                setRequestEnabled(this.validateForm(false));
            } else {
                // With no initial pharmacy, setupDeliveryMethods falls back to the first supported
                // method, or to Pickup when there are none.
                updateDeliveryForPharmacy(null);
            }
        }
        this.pharmacyNote = parser.getMailingAddress();
        this.hasLoadedPharmacies = true;
        setLoadingVisible(false);
        onLoadSucceeded();
    }

    /**
     * Finds the first of the pharmacy's delivery methods that is in the supported delivery methods.
     * @param pharmacy used to find delivery method.
     * @return The matching supported delivery method, or null if there is none.
     */
    private DeliveryMethod findMatchingDelivery(Pharmacy pharmacy){
        DeliveryMethod deliveryMethod = null;
        //The pharmacy's delivery methods
        ArrayList methods = pharmacy.getDeliveryMethods();
        for(Object obj: methods) {
            //Delivery method supported by the pharmacy
            DeliveryMethod dm = (DeliveryMethod)obj;
            for(Object delivObj: deliveryMethods){
                DeliveryMethod selectedDeliveryMethod = (DeliveryMethod)delivObj;
                if(dm.getType() == selectedDeliveryMethod.getType()) {
                    deliveryMethod = selectedDeliveryMethod;
                    break;
                }
            }
            //Delivery method is set - break from pharmacy method loop.
            if(deliveryMethod != null)
                break;
        }

        return deliveryMethod;
    }

    /**
     * Updates the submitted medications with the details returned by the refill request and saves them
     *
     * @param details List containing the updated medications.
     * @param _displayList    Displayed medications, searched when a medication is not in details.
     */
    private void mergeMedicationDetails(ArrayList details, ArrayList _displayList) {
        // Update medication information with the refill details
        for (Object medId : this.medicationIds) {
            Medication submitted = MedicationFinder.findByName((String)medId, this.medications);

            Medication detail = null;
            int detailLocation = -1;
            if (details != null) {
                // The lookup relies on Medication equality matching the returned items. A missing
                // match falls back to the display list, and if neither has it, the medication is
                // left unchanged.
                detailLocation = details.indexOf(submitted);
                if (detailLocation != -1) {
                    detail = (Medication) details.get(detailLocation);
                }
            }
            // If the detail med was not found in refill details, look in displayList cause it may be in there
            if (detail == null && _displayList != null) {
                int displayIndex = _displayList.indexOf(submitted);
                if (displayIndex != -1) {
                    detail = (Medication) _displayList.get(displayIndex);
                }
            }

            if (detail != null && submitted != null) {
                submitted.setLastUpdateInstant(detail.getLastUpdateInstant());
                submitted.setRefillStatus(detail.getRefillStatus());
                submitted.setHasPendingRefill(detail.hasPendingRefill());
                submitted.setRefillsRemaining(detail.getRefillsRemaining());
                // A medication with a pending refill is marked as not refillable, whatever its
                // previous flag.
                if(submitted.hasPendingRefill())
                    submitted.setCanRefill(false);
            }
        }

        // Save medication list
        if (this.medications != null) {
            // The whole medication list is saved back, including entries that did not change.
            MedicationStore.setMedications(this.medications);
        }
    }

    /**
     * Ordinals are sent over the wire, so declaration order matters. The value field is not read
     * in this class.
     */
    public enum PaymentWorkflow {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;

        PaymentWorkflow(int value) {
            this.value = value;
        }
    }
}
