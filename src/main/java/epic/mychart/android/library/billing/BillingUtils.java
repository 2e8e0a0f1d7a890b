package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;

/**
 * Billing Class Utilities Class used to wrap around all the functionality associating with
 * the billing class
 */

public final class BillingUtils
{
  /**
   * Enum used to describe the different types of payment fragment we can use
   */
  public enum PaymentContext
  {
    /**
     * The numeric values are what valueOf(int) matches on, so they must stay unique and stable.
     */
    BILL_PAYMENT(0),
    VISIT_PAYMENT(1),
    RX_REFILL(2);

    /**
     * Unknown values fall back to BILL_PAYMENT rather than failing, so a bad number still yields a
     * usable mode.
     */
    public static PaymentContext valueOf(int value)
    {
      // Loop through values and return a matching value
      for (PaymentContext context : values())
      {
        // If the the value matches return it
        if (context.getValue() == value)
        {
          return context;
        }
      }

      // If no matches return the default
      return BILL_PAYMENT;
    }

    // Value for the instance
    int value;

    PaymentContext(int value)
    {
      this.value = value;
    }

    /**
     * Return the value of the instance
     *
     * @return Value of the instance
     */
    public int getValue()
    {
      return value;
    }

    public String getWebMode() {
      // Goes back through valueOf so the switch covers every constant; the trailing null is
      // reached only if a constant is added without a case.
      PaymentContext paymentContext = valueOf(value);

      switch (paymentContext)
      {
        case BILL_PAYMENT:
          return "makepayment";
        case VISIT_PAYMENT:
          return "visitpayment";
        case RX_REFILL:
          return "rxrefillpayment";
      }

      return null;
    }
  }

  /**
   * Returns the drawable Id for the card type
   *
   * @param cardType Card Type to return drawable Id of
   * @return Drawable Id of the card type, or 0 if unknown
   */
  public static int getCardDrawableId( int cardType )
  {
    // Card type codes 1 to 5 map to drawables; any other code returns 0, which callers must treat
    // as no image.
    switch( cardType )
    {
      case 1: return R.drawable.wp_card_type_visa;
      case 2: return R.drawable.wp_card_type_master_card;
      case 3: return R.drawable.wp_card_type_american_express;
      case 4: return R.drawable.wp_card_type_discover;
      case 5: return R.drawable.wp_card_type_diners_club;
      default: return 0;
    }
  }

  /**
   * This method returns the id to the string value of the card type.
   *
   * @param cardType The String id of the card type.
   * @return The Id to the string
   */
  public static int getCardStringId( String cardType )
  {
    // Uses the same 1 to 5 codes as getCardDrawableId, but as text; a non-numeric string throws
    // NumberFormatException, and null throws too.
    switch( Integer.parseInt( cardType ) )
    {
      case 1: return R.string.wp_billing_cardbrandvisa;
      case 2: return R.string.wp_billing_cardbrandmastercard;
      case 3: return R.string.wp_billing_cardbrandamex;
      case 4: return R.string.wp_billing_cardbranddiscover;
      case 5: return R.string.wp_billing_cardbranddinersclub;
      default: return 0;
    }
  }

  /**
   * Returns an intent for when we need to open up the pay bill screen
   *
   * @param context The context under which to build the intent
   * @param index Index of the patient we want to retrieve the billing intent for
   * @return Intent for the screen, or null if billing is not accessible
   */
  public static Intent getBillingIntent(Context context, int index)
  {
    // Retrieve the billingAPI
    IBillingComponentAPI billingAPI =
            ComponentAPIProvider.getDefaultProvider()
                    .getComponentAPI( ComponentAPIKey.Billing, IBillingComponentAPI.class);

    // getCurrentUserOrNew avoids a null user when picking the patient, while getCurrentUser may
    // still pass null into the context.
    PatientContext patientModel = ContextProvider.get().getPatientContext(
            WebServer.instance,
            WPUser.getCurrentUser(),
            WPUser.getCurrentUserOrNew().getPatientAt( index ));

    // Create the intent
    return billingAPI != null && billingAPI.checkBillingAccess(patientModel) ==
            ComponentAccessResult.ACCESS_ALLOWED ?
            ComponentActivity.createIntent(context, billingAPI.getPaymentFragment(context, patientModel)) : null;
  }

  /**
   * Returns an intent for when we need to open up the pay bill screen
   * based off of an alert
   *
   * @param context The context under which to build the intent
   * @param alert Alert to base the intent on
   * @return Intent for the screen, or null if billing is not accessible
   */
  public static Intent getBillingIntentForAlert(Context context, Alert alert)
  {
    // The alert only supplies the patient index; access checks happen in getBillingIntent.
    return getBillingIntent(context, alert.getPatientIndex());
  }

  /**
   * Rebuilds the fragment arguments of the Intent from its query parameters
   *
   * @param context The context under which to build the intent
   * @param activationCode The code passed on to the billing API
   * @param activity The intent whose fragment arguments are rebuilt
   */
  public static void mergeBillingArguments(Context context, String activationCode, Intent activity)
  {
    // Retrieve the intents query parameters
    ArrayList queryParams = activity.getParcelableArrayListExtra( "queryparameters" );

    // Safety check for a billing intent with no query parameters
    if( queryParams == null )
    {
      // Without query parameters there is nothing to merge, so the intent is left untouched.
      return;
    }

    // Read the query params list again
    queryParams = activity.getParcelableArrayListExtra( "queryparameters" );

    // Retrieve billing Api
    IBillingComponentAPI billingApi = ComponentAPIProvider.getDefaultProvider().
            getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class) ;

    // If the billing api passed back null return
    if (billingApi == null)
    {
      // With no billing component registered, the existing fragment arguments are kept as they
      // are.
      return;
    }

    // Retrieve intent arguments and build fragment
    Bundle fragmentArguments = activity.getBundleExtra("fragmentArguments");

    // Safety check for null fragmentArgs
    if (fragmentArguments != null)
    {
      // Use billling fragment arguments builder to construct the fragment Arguments
      Bundle billingBundle = billingApi.buildBillingBundle(context, activationCode, queryParams);


      // If there were previous WebManager settings from a data fragment we want to include
      // those in the result
      BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(fragmentArguments, billingBundle);

      // Remove any existing intent data for fragment arguments
      activity.removeExtra( "fragmentArguments" );

      // Inject the new fragment arguments to the intent
      activity.putExtra("fragmentArguments", billingBundle);
    }
  }

  /**
   * Method is used to check if billing can be viewed in app
   *
   * @return boolean stating if billing can be viewed in app
   */
  public static boolean isBillingAvailable() {

    // Billing shows in the app only when the server offers the feature and mobile optimized web is
    // not in use; both must hold.
    return WPUser.hasFeature(EpicServicesAvailable2018.MO_BILLING) && !LoginTokenManager.isMobileOptimizedWebAvailable();
  }


  /**
   * Payments can't be taken in the app when the organization sends its patients to an external
   * billing page.
   */
  public static boolean isPaymentUnavailable() {
    return WPUser.hasFeature(EpicServicesAvailable2017.EXTERNALBILLINGPAGE);
  }

  // Returns an intent for the account screen, or null if it is not accessible
  public static Intent getPaymentIntent(Context context, int index)
  {

    // Retrieve the billingAPI
    IBillingComponentAPI billingAPI = ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);

    // Retrieving patientModel with current User
    PatientContext patientModel = ContextProvider.get().getPatientContext(
            WebServer.instance,
            WPUser.getCurrentUser(),
            WPUser.getCurrentUserOrNew().getPatientAt(index));

    // Create the intent
    return billingAPI != null && billingAPI.getBillingAccessStatus(patientModel) ==
            ComponentAccessResult.ACCESS_ALLOWED ?
            ComponentActivity.createIntent(context, billingAPI.getAccountFragment(context, patientModel)) : null;
  }


  /**
   * Same as getBillingIntentForAlert, but opens the account screen through getPaymentIntent.
   */
  public static Intent getPaymentIntentForAlert(Context context, Alert alert)
  {
    return getPaymentIntent( context, alert.getPatientIndex());
  }

  /**
   * Mirrors mergeBillingArguments but builds the bundle with buildBillingArgs and no third
   * argument; path is passed through as is.
   */
  public static void mergePaymentArguments(Context context, String path, Intent activity)
  {
    // Retrieve the intents query parameters
    ArrayList queryParams = activity.getParcelableArrayListExtra("queryparameters");

    // Safety check for a billing intent with no query parameters
    if (queryParams == null) {
      return;
    }
    // Read the query params list again
    queryParams = activity.getParcelableArrayListExtra("queryparameters");

    // Retrieve intents billing Api
    IBillingComponentAPI billingApi = ComponentAPIProvider.getDefaultProvider().
            getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class) ;

    // If the billing api passed back null return
    if (billingApi == null)
    {
      // Leaves the intent as it was when no billing component is available.
      return;
    }

    // Retrieve intent arguments and build fragment
    Bundle fragmentArguments = activity.getBundleExtra("fragmentArguments");

    // Safety check for null fragmentArgs
    if (fragmentArguments != null)
    {
      // Use billling fragment arguments builder to construct the fragment Arguments
      Bundle billingBundle = billingApi.buildBillingArgs(context, path, null, queryParams);


      // If there were previous WebManager settings from a data fragment we want to include
      // those in the result
      BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(fragmentArguments, billingBundle);

      // Remove any existing intent data for fragment arguments
      activity.removeExtra( "fragmentArguments" );

      // Inject the new fragment arguments to the intent
      activity.putExtra("fragmentArguments", billingBundle);
    }
  }
}
