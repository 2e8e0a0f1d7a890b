/*
 * Sends four billing web requests and turns their replies into calls on the callback interfaces
 * declared at the end of the class. Each method wraps an anonymous ResponseCallback in a
 * CustomAsyncTask, sets the same service namespace on the task that its XmlWriter uses, and starts
 * the request. Replies arrive later through that callback, where XML responses are parsed with
 * XmlUtils against a named root element. Three requests build their XML body here, filling the
 * patient index only when the current user is a patient; the paperless status update sends a body
 * the caller already built.
 */
package epic.mychart.android.library.billing;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

public class BillingRequests
{

    /**
     * Marks the statement as viewed. The callback gets onViewed only when the reply parses and its
     * status equals 1, and onFailure for any other status, an unparsable reply or a service error.
     * If building the XML throws, the body stays empty, no request is sent and neither callback
     * method is called.
     */
    static void markStatementViewed(Statement statement, final StatementViewedCallback callback)
    {
        String webConnect = "";
        CustomAsyncTask wpAsyncTask = new CustomAsyncTask(new ResponseCallback()
        {
            @Override
            public void onWebServiceComplete(@Nullable Object result)
            {
                handleResponse((String)result);
            }

            @Override
            public void onWebServiceError(@Nullable WebServiceResult result)
            {
                callback.onFailure();
            }

            private void handleResponse(String responseString)
            {
                StatementViewedStatusResponse viewedResponse = XmlUtils.parseObject(responseString, "UpdateStatementViewedStatusResponse", StatementViewedStatusResponse.class);
                if (viewedResponse != null && viewedResponse.getStatus() == 1)
                {
                    callback.onViewed();
                }
                else
                {
                    callback.onFailure();
                }

            }
        });

        CustomAsyncTask.Namespace nsID = CustomAsyncTask.Namespace.MyChart_2012_Service;
        wpAsyncTask.setNamespace(nsID);
        try
        {
            XmlWriter writer = new XmlWriter(nsID);
            writer.startDocument();
            writer.startTag("UpdateStatementViewedStatusRequest");

            writer.writeElement("BillingAccountId", statement.getBillingAccountId());
            writer.writeElement("StatementRecordId", statement.getStatementRecordId());
            // The account type is sent as the enum ordinal, so reordering the BillingAccountType
            // constants changes the value the server receives.
            writer.writeElement("BillingAccountType", Integer.toString(statement.getBillingAccountType().ordinal()));

            // For a non-patient user this stays empty, and the element is still written with no
            // value. For a patient it holds the active index, so index 2 is sent as "2".
            String patientIndex = "";
            if (WPUser.getCurrentUserOrNew().isPatient())
            {
                patientIndex = Integer.toString(WPUser.getActiveIndex());
            }
            writer.writeElement("BillingPatientIndex", patientIndex);
            writer.endTag("UpdateStatementViewedStatusRequest");
            writer.endDocument();
            webConnect = writer.toString();
        }
        catch (IOException ignored)
        {
        }

        if (!TextHelper.isEmpty(webConnect))
        {
            wpAsyncTask.executeRequest("billing/statement/updateviewedstatus", webConnect, -1);
        }
    }

    /**
     * Loads account details and hands the parsed BillDetail to the callback. The callback may be
     * null, in which case every reply is dropped. A reply that does not parse into a BillDetail
     * calls neither onSuccess nor onError. Unlike markStatementViewed, this method sends the
     * request even when XML building failed and left the body empty.
     */
    static void loadBillDetails(final BillDetailCallback callback,
                                boolean showSpinner,
                                String billAccountId,
                                int billAccountType,
                                String encryptedAccountId,
                                String encryptedAccountType)
    {
        String webConnect = "";
        CustomAsyncTask wpAsyncTask = new CustomAsyncTask(new ResponseCallback()
        {
            @Override
            public void onWebServiceComplete(@Nullable Object result)
            {
                handleResponse((String)result);
            }

            @Override
            public void onWebServiceError(@Nullable WebServiceResult result)
            {
                if (callback != null)
                {
                    callback.onError(result);
                }
            }

            private void handleResponse(String responseString)
            {
                BillDetail billDetail = XmlUtils.parseObject(responseString, "BillingAccountDetailsResponse", BillDetail.class);

                if (callback != null && billDetail != null)
                {
                    callback.onSuccess(billDetail);
                }
            }
        });

        String patientIndex = "";

        if (WPUser.getCurrentUserOrNew().isPatient())
        {
            patientIndex = Integer.toString(WPUser.getActiveIndex());
        }

        wpAsyncTask.setShowLoading(showSpinner);
        CustomAsyncTask.Namespace nsID = CustomAsyncTask.Namespace.MyChart_2012_Service;
        wpAsyncTask.setNamespace(nsID);

        try
        {
            XmlWriter writer = new XmlWriter(nsID);
            writer.startDocument();
            writer.startTag("BillingAccountDetailsRequest");
            writer.writeElement("BillingAccountId", billAccountId);
            // Here the type is the raw int passed in by the caller, not an enum ordinal. Both the
            // plain and the encrypted account identifiers are sent together.
            writer.writeElement("BillingAccountType", Integer.toString(billAccountType));
            writer.writeElement("BillingPatientIndex", patientIndex);
            writer.writeElement("EncryptedBillingAccountId", encryptedAccountId);
            writer.writeElement("EncryptedBillingAccountType", encryptedAccountType);
            writer.endTag("BillingAccountDetailsRequest");
            writer.endDocument();
            webConnect = writer.toString();
        }
        catch (IOException ignored)
        {

        }

        wpAsyncTask.executeDefaultRequest("billing/accountdetails", webConnect);
    }

    /**
     * Uses executeObjectRequest with a null body, and the result arrives already typed, which is
     * why onWebServiceComplete casts it straight to PaperlessBillingSignupSettings instead of
     * parsing a string. The loading indicator is turned off, so this fetch runs without a spinner.
     */
    static void loadPaperlessSettings(final PaperlessSettingsCallback callback)
    {
        CustomAsyncTask wpAsyncTask = new CustomAsyncTask(new ResponseCallback()
        {
            @Override
            public void onWebServiceComplete(@Nullable Object result)
            {
                handleSettings((PaperlessBillingSignupSettings) result);
            }

            @Override
            public void onWebServiceError(@Nullable WebServiceResult result)
            {
                callback.onError(result);
            }

            private void handleSettings(PaperlessBillingSignupSettings signupSettings)
            {
                callback.onSuccess(signupSettings);
            }
        });

        wpAsyncTask.setShowLoading(false);
        wpAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        wpAsyncTask.executeObjectRequest("billing/paperless/signupsettings", null, PaperlessBillingSignupSettings.class, "PaperlessBillingSignupSettings", -1);
    }

    /**
     * Posts the caller-built XML body unchanged and shows the loading indicator. An unparsable
     * reply is reported through onError with a null result, so onError implementations must accept
     * null.
     */
    static void updatePaperlessStatus(String webConnect, final PaperlessUpdateCallback callback)
    {
        CustomAsyncTask wpAsyncTask = new CustomAsyncTask(new ResponseCallback()
        {
            @Override
            public void onWebServiceComplete(@Nullable Object result)
            {
                handleResponse((String)result);
            }

            @Override
            public void onWebServiceError(@Nullable WebServiceResult result)
            {
                callback.onError(result);
            }

            private void handleResponse(String responseString)
            {
                UpdatePaperlessStatusResponse statusResponse = XmlUtils.parseObject(responseString, "UpdatePaperlessStatusResponse", UpdatePaperlessStatusResponse.class);
                if (statusResponse != null)
                {
                    callback.onSuccess(statusResponse);
                }
                else
                {
                    callback.onError(null);
                }

            }
        });

        wpAsyncTask.setShowLoading(true);
        wpAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        wpAsyncTask.executeRequest("billing/paperless/updatestatus", webConnect, -1);
    }

    /**
     * These are the callback pairs for the requests above. Which method fires for each outcome is
     * decided by the request methods, not by these declarations.
     */
    public interface BillDetailCallback
    {
        void onSuccess(BillDetail billDetail);

        void onError(WebServiceResult result);
    }

    public interface PaperlessUpdateCallback
    {
        void onSuccess(UpdatePaperlessStatusResponse updateResponse);

        void onError(WebServiceResult result);
    }

    public interface PaperlessSettingsCallback
    {
        void onSuccess(PaperlessBillingSignupSettings signupResponse);

        void onError(WebServiceResult result);
    }

    public interface StatementViewedCallback
    {
        void onViewed();

        void onFailure();
    }
}
