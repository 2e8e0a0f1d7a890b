package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.ExtensibilityContextItem;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extensibility Feature: Allows calling the GetExtensibleLink Method and loading custom links and features
 */
public final class ExtensibleLinkHelper {

    private ExtensibleLinkHelper() {}

    /**
     * Listener for receiving responses for the GetExtensibleLink method.
     */
    public interface ExtensibleLinkListener {
        /**
         * Responds to a successful return from the GetExtensibleLink web method.
         * @param response The response data assembled from the web response.
         */
        void onGetExtensibleLink(GetExtensibleLinkResponse response);

        /**
         * Responds to a failed attempt to retrieve an extensible link via the GetExtensibleLink method.
         * @param error The error blob associated with the web service response
         */
        void onFailGetExtensibleLink(WebServiceResult error);
    }

    /**
     * Gets an FDI link by calling the GetExtensibleLink method.
     * @param ctx The active context.
     * @param patient The patient entity, if any.
     * @param dpfEntty The data provider feature entity.
     * @param params A list of the parameters to send to the method.
     * @param extensibleLinkListener A listener object to listen for the results of the async task.
     * @param organization The organization the link is requested for, if any.
     * @return An async task to access the data via the Web Server call.
     */
    public static AsyncTask getExtensibleLink(final Context ctx,
                                          final IWPPatient patient,
                                          final @NonNull CustomFeature dpfEntty,
                                          final List<FeatureParameter> params,
                                          final ExtensibleLinkListener extensibleLinkListener, OrganizationInfo organization) {

        CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseCallback() {
            /**
             * Handle the successful return of the async task to retrieve an extensible link.
             * @param responseString The XML response structure returned from the web service method.
             */
            public void handleResponse(String responseString) {
                // Send the received response data to the listener
                if (extensibleLinkListener != null) {
                    // The link is passed on only when the parsed response is not null; a null
                    // parse result would throw here.
                    GetExtensibleLinkResponse extLinkResponse = (GetExtensibleLinkResponse) XmlUtils.parseObject(
                            responseString,
                            "GetExtensibleLinkResponse",
                            GetExtensibleLinkResponse.class);

                    // An empty link is reported as a failure with an empty WebServiceResult, so
                    // listeners handle it the same way as an HTTP error.
                    if (!TextHelper.isEmpty(extLinkResponse.getLink())) {
                        extensibleLinkListener.onGetExtensibleLink(extLinkResponse);
                    } else {
                        // Act the same way when an http error occurs
                        extensibleLinkListener.onFailGetExtensibleLink(new WebServiceResult());
                    }
                }
            }

            /**
             * Handle the failed return of the async task to retrieve an extensible link.
             * @param error The error blob associated with the web service response
             */
            @Override
            public void onFailure(WebServiceResult error) {
                // Send failure notification to the listener.
                if (extensibleLinkListener != null) {
                    extensibleLinkListener.onFailGetExtensibleLink(error);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

        }); // End CustomAsyncTask constructor

        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        // Attempt to send the web service request
        try {
            // An index of -1 means the patient is not among the user's patients; the "-1/" path
            // prefix sends the request without a patient.
            int patientIndex = WPPatient.indexInUserPatients(patient);
            String url = patientIndex == -1 ? "-1/Extensibility/GetExtensibleLink" : "Extensibility/GetExtensibleLink";
            // An IOException while building the request goes to the listener as a failure; the
            // returned task has then not posted anything.
            asyncTask.postForm(url, buildExtensibleLinkRequest(ctx, dpfEntty, params, organization), patientIndex);
        } catch (IOException ex) {
            if(extensibleLinkListener != null) {
                extensibleLinkListener.onFailGetExtensibleLink(new WebServiceResult(ex));
            }
        }

        return asyncTask;
    }

    public static AsyncTask getExtensibleLinkWithContext(final Context ctx,
                                                     final IWPPatient patient,
                                                     @NonNull final CustomFeature dpfEntty,
                                                     final Map<String, String> context,
                                                     final ExtensibleLinkListener extensibleLinkListener, OrganizationInfo organization) {
        // A null or empty map sends params as null, which writes an empty ContextDictionary.
        List<FeatureParameter> params = null;
        if (context != null && !context.isEmpty()) {
            params = new ArrayList<>();
            for (Map.Entry<String, String> entry : context.entrySet()) {
                // Every context entry is sent with type "1".
                params.add(new FeatureParameter("1", entry.getKey(), entry.getValue()));
            }
        }
        return getExtensibleLink(ctx, patient, dpfEntty, params, extensibleLinkListener, organization);
    }

    /**
     * Format a hex color as "#rrggbb"
     * @param color The Android color value, e.g. 0xaarrggbb;
     * @return a color string in the format "#rrggbb"
     */
    private static String formatColor(int color) {
        // Masking drops the alpha byte; e.g. 0x80336699 becomes "#336699". %06X zero-pads, so
        // 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Builds the xml string to submit the GetExtensibleLink Web Service
     * @param ctx The active context.
     * @param dpfEntty The data provider feature entity that the extensible link is associated with.
     * @param params A list of FeatureParameter objects to add as context items.
     * @return The xml request string.
     * @throws IOException thrown for problems when writing the xml request.
     */
    private static String buildExtensibleLinkRequest( Context ctx,
                                            @NonNull CustomFeature dpfEntty,
                                            List<FeatureParameter> params, OrganizationInfo organization) throws IOException {
        // The request starts like the following:
        //
        // <GetExtensibleLinkRequest>
        //   <fdiID>string</fdiID>
        //   <fdiIDType>string</fdiIDType>
        //   <serverUniqueID>string</serverUniqueID>
        //   <ContextDictionary>
        //     <ContextItem>
        //       <Type>string</Type>
        //       <Name>string</Name>
        //       <Value>string</Value>
        //       <IsEncrypted>boolean</IsEncrypted>
        //     </ContextItem>
        //   </ContextDictionary>
        // </GetExtensibleLinkRequest>
        //
        // The XmlWriter methods are used to assemble the 'pieces' within this wrapper call.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);

        // Start the document & header
        writer.startDefaultDocument();
        writer.startTag("GetExtensibleLinkRequest");

        // Write the actual web service parameters & args
        writer.writeDefaultElementNonNil("fdiID", dpfEntty.getFdiId()); // Custom feature system id
        // fdiIDType and serverUniqueID are always sent, as empty values.
        writer.writeDefaultElementNonNil("fdiIDType", ""); // Always blank for android
        writer.writeDefaultElementNonNil("serverUniqueID", ""); // Always blank for android

        // Write all additional "context" parameters:
        writer.startTag("ContextDictionary");
        if (params != null) {
            for (FeatureParameter param : params) {
                writer.startTag("ContextItem");
                writer.writeDefaultElementNonNil("Type", param.getType());
                writer.writeDefaultElementNonNil("Name", param.getName());
                writer.writeDefaultElementNonNil("Value", param.getValue());
                writer.writeDefaultElementNonNil("IsEncrypted", Boolean.toString(param.isEncrypted()));
                writer.endTag("ContextItem");
            }
        }
        writer.endTag("ContextDictionary");

        //if system is external system
        if(organization != null && organization.isExternal() && organization.getOrganizationID() != null) {
            writer.writeDefaultElementNonNil("IsExternal", "true");
            writer.writeDefaultElementNonNil("OrgID", organization.getOrganizationID());
        }
        writer.writeDefaultElementNonNil("FDIIDEncrypted", Boolean.toString(dpfEntty.isFdiFlag()));

        // Write additional optional parameters:
        if (!TextHelper.isEmpty(dpfEntty.getResourceId())) {
            writer.writeDefaultElementNonNil("NowEncounterCSN", dpfEntty.getResourceId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getSecondaryName())) {
            writer.writeDefaultElementNonNil("NowEncounterUCI", dpfEntty.getSecondaryName());
        }
        if(!TextHelper.isEmpty(dpfEntty.getFeatureId())) {
            writer.writeDefaultElementNonNil("DocumentID", dpfEntty.getFeatureId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getTertiaryId())) {
            writer.writeDefaultElementNonNil("ltkID", dpfEntty.getTertiaryId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getQuaternaryId())) {
            writer.writeDefaultElementNonNil("ordID", dpfEntty.getQuaternaryId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getFinalId())) {
            writer.writeDefaultElementNonNil("ltkInst", dpfEntty.getFinalId());
        }

        // Write SmartStyle properties:
        IPETheme brandingService = ContextProvider.getCurrentTheme();
        // Styling is sent only when both a theme and a context exist; otherwise the element is
        // left out.
        if (brandingService != null && ctx != null) {
            writer.startTag("SmartStyleProperties");
            writer.writeDefaultElementNonNil("ColorBackground", formatColor(brandingService.getBrandedColor(ctx, IPETheme.BrandedColor.BACKGROUND_COLOR)));
            writer.writeDefaultElementNonNil("ColorError", formatColor(brandingService.getBrandedColor(ctx, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)));
            // ColorHighlight and ColorSuccess both use the positive background color.
            writer.writeDefaultElementNonNil("ColorHighlight", formatColor(brandingService.getBrandedColor(ctx, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            writer.writeDefaultElementNonNil("ColorModalBackdrop", "#ffffff");
            writer.writeDefaultElementNonNil("ColorSuccess", formatColor(brandingService.getBrandedColor(ctx, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            writer.writeDefaultElementNonNil("ColorText", "#000000");
            writer.writeDefaultElementNonNil("DimBorderRadius", "6px");
            writer.writeDefaultElementNonNil("DimFontSize", "17px");
            writer.writeDefaultElementNonNil("DimSpacingSize", "8px");
            writer.writeDefaultElementNonNil("FontFamilyBody", "Source Sans Pro, Roboto");
            writer.writeDefaultElementNonNil("FontFamilyHeading", "Source Sans Pro, Roboto");
            writer.endTag("SmartStyleProperties");
        }

        // Wrap up the web service xml request data:
        writer.endTag("GetExtensibleLinkRequest");
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Requests an FDI link through the generated extensibility web service.
     * @param ctx The active context.
     * @param dpfEntty The data provider feature entity.
     * @param extensibleLinkListener A listener object to listen for the results of the web service call.
     */
    public static void sendExtensibleLinkRequest(
            @NonNull Context ctx,
            @NonNull CustomFeature dpfEntty,
            @NonNull final IExtensibilityWebServiceListener extensibleLinkListener,
            List<FeatureParameter> params,
            OrganizationInfo organization
    ) {
        // If there's a patient context, retrieve the link for that patient
        IWebService service;
        // A patient context is used first; with none, the call goes out as the user only if the
        // organization supports anonymous FDI links.
        PatientContext patientContext = WPUser.getCurrentPatientContext();
        if (patientContext != null) {
            service = GeneratedExtensibilityWebServiceAPI.getInstance().createPatientService(patientContext);
        } else {
            OrganizationContext orgContext = ContextProvider.get().getOrganizationContext();
            // If the organization supports anonymous FDI links, call the service with a UserContext..
            if (orgContext != null && orgContext.getOrganization() != null &&
                    orgContext.getOrganization().isFeatureAvailable(SupportedFeature.NPP_FDI_LINK)) {
                UserContext user = WPUser.getCurrentUserContext();
                service = GeneratedExtensibilityWebServiceAPI.getInstance().createUserService(user);
            } else { // Report failure if the anonymous call is not supported.
                // The error goes to the listener synchronously and no request is made.
                extensibleLinkListener.onWebServiceError(new WebServiceFailedException(WebServiceExceptionType.WebClientError));
                return;
            }
        }

        // Append the properties to the request per the generated model structure
        service.addParameter("fdiID", dpfEntty.getFdiId())
                .addParameter("fdiIDType", "")
                .addParameter("serverUniqueID", "")
                .addParameter("FDIIDEncrypted", Boolean.toString(dpfEntty.isFdiFlag()));

        // Write all additional "context" parameters:
        if (params != null) {
            List<ExtensibilityContextItem> contextItems = new ArrayList<>();
            for (FeatureParameter param : params) {
                contextItems.add(new ExtensibilityContextItem(param.getType(), param.getName(), param.getValue(), param.isEncrypted()));

            }

            service.addParameter("ContextDictionary", contextItems);
        }

        //if system is external system
        if(organization != null && organization.isExternal() && organization.getOrganizationID() != null) {
            service.addParameter("IsExternal", "true");
            service.addParameter("OrgID", organization.getOrganizationID());
        }

        // Write additional optional parameters:
        if (!TextHelper.isEmpty(dpfEntty.getResourceId())) {
            service.addParameter("NowEncounterCSN", dpfEntty.getResourceId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getSecondaryName())) {
            service.addParameter("NowEncounterUCI", dpfEntty.getSecondaryName());
        }
        if(!TextHelper.isEmpty(dpfEntty.getFeatureId())) {
            service.addParameter("DocumentID", dpfEntty.getFeatureId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getTertiaryId())) {
            service.addParameter("ltkID", dpfEntty.getTertiaryId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getQuaternaryId())) {
            service.addParameter("ordID", dpfEntty.getQuaternaryId());
        }
        if (!TextHelper.isEmpty(dpfEntty.getFinalId())) {
            service.addParameter("ltkInst", dpfEntty.getFinalId());
        }

        // Write SmartStyle properties:
        IPETheme brandingService = ContextProvider.getCurrentTheme();
        if (brandingService != null && ctx != null) {
            service.addParameter("SmartStyleModel", SmartStyleModel.fromTheme(ctx, brandingService));
        }

        service.setCompleteListener(extensibleLinkListener);
        service.setErrorListener(extensibleLinkListener);
        // Both listeners are set before run(), so completion and errors go to the same object.
        service.run();
    }

    /**
     * Interface class for results from the "getCustomLinks" function.
     */
    public interface CustomLinksListener {
        /**
         * Responds to a failed attempt to retrieve custom link alerts via the CustomFeatures method.
         * @param error The error blob associated with the web service response
         */
        void onError(WebServiceResult error);

        /**
         * Handles the successful return of the web service method to retrieve custom link entities
         * @param customLinks The collection of custom link entities returned from the server.
         */
        void onLinksLoaded(AlertCollection customLinks);
    }

    /**
     * Retrieves the custom links associated with the currently authenticated user.
     * @param linkListener The listener to respond to the results of the API call.
     */
    public static void getCustomLinks(final CustomLinksListener linkListener) {
        // Create the asynchronous task wrapper
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            /**
             * Responds to a failed attempt to retrieve custom link alerts via the CustomFeatures method.
             * @param error The error blob associated with the web service response
             */
            @Override
            public void onFailure(WebServiceResult error) {
                // A null listener makes the request still run, but its result is dropped.
                if (linkListener != null) {
                    linkListener.onError(error);
                }
            }

            /**
             * Handles the successful return of the web service method to retrieve custom link alerts.
             * @param responseString The response string assembled from the web service.
             */
            public void handleResponse(String responseString) {
                // Parse the response string and convert it into an alert collection
                AlertCollection customLinks = XmlUtils.parseFromString(
                        responseString,
                        "Link",
                        CustomFeature.class);

                // Send the results off to the listener
                if (linkListener != null) {
                    linkListener.onLinksLoaded(customLinks);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        });

        // Retrieve the culture code info to pull the custom links
        String cultureCode = LocaleUtil.getCommandLocale().getTag();
        // An empty culture code is sent as "default" so the request path always has a culture
        // segment.
        if (TextHelper.isEmpty(cultureCode)) {
            cultureCode = "default";
        }

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        // -1 sends the request without a patient; the path arguments are the platform and the
        // culture code.
        task.get("customLinks", -1, new String[]{"Android", cultureCode});
    }

    /**
     * Interface class for results from the "getCustomFeatures" function.
     */
    interface CustomFeaturesListener {
        /**
         * Responds to a failed attempt to retrieve custom feature alerts via the CustomFeatures method.
         * @param error The error blob associated with the web service response
         */
        void onError(WebServiceResult error);

        /**
         * Handles the successful return of the web service method to retrieve custom feature entities.
         * @param customFeatures The collection of custom feature entities returned from the server.
         */
        void onFeaturesLoaded(AlertCollection customFeatures);
    }

    /**
     * Retrieves the custom features associated with the currently authenticated user.
     * @param featureListener The listener to respond to the results of the API call.
     */
    static void getCustomFeatures(final CustomFeaturesListener featureListener) {
        // Create the asynchronous task wrapper
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            /**
             * Responds to a failed attempt to retrieve custom feature alerts via the CustomFeatures method.
             * @param error The error blob associated with the web service response
             */
            @Override
            public void onFailure(WebServiceResult error) {
                if (featureListener != null) {
                    featureListener.onError(error);
                }
            }

            /**
             * Handles the successful return of the web service method to retrieve custom feature alerts.
             * @param responseString The response string assembled from the web service.
             */
            public void handleResponse(String responseString) {
                // Parse the response string and convert it into an alert collection
                AlertCollection customFeatures = XmlUtils.parseFromString(
                        responseString,
                        "Feature",
                        CustomFeature.class);

                // Drop the features that are not displayable
                for(int i = customFeatures.getItems().size()-1; i>=0; i--){
                    if(!((CustomFeature) customFeatures.getItems().get(i)).isDisplayable()){
                        customFeatures.getItems().remove(i);
                    }
                }

                // Send the results off to the listener
                if (featureListener != null) {
                    featureListener.onFeaturesLoaded(customFeatures);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        });

        // Retrieve the culture code info to pull the custom link & feature info:
        String cultureCode = LocaleUtil.getCommandLocale().getTag();
        if (TextHelper.isEmpty(cultureCode)) {
            cultureCode = "default";
        }

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.get("customFeatures", -1, new String[]{"Android", cultureCode});
    }

}
