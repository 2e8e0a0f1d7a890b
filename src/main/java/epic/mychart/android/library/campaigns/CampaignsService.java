package epic.mychart.android.library.campaigns;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.SessionManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

/**
 * Represents calls to the Campaigns endpoints of the MyChart 2017 service namespace.
 */
public final class CampaignsService {
    /**
     * This class has a private constructor to prevent instantiation.
     */
    private CampaignsService() {
    }

    /**
     * Retrieves a list of active care campaigns for the current user.
     *
     * @param numCampaigns Passed along with the 'Campaigns/GetCampaigns' request.
     * @param listener Listens for when the actual campaign cards are parsed from the response.
     */
    public static void getCampaigns(int numCampaigns, final CampaignListListener listener) {
        // The response is cast to CampaignListResponse, which matches the class passed to
        // getObjectWithNamespace below.
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            public void handleListResponse(CampaignListResponse response) {
                if (listener != null) {
                    listener.onCampaignsLoaded(response.getCampaigns());
                }
            }

            @Override
            public void onFailure(WebServiceResult result) {
                // Errors the request marks as ignorable are not reported to the listener.
                if (listener != null && !result.isIgnoreErrors()) {
                    listener.onError();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleListResponse((CampaignListResponse) response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setTicketRequired(true);
        String endpoint = "Campaigns/GetCampaigns";
        task.getObjectWithNamespace(endpoint, null, CampaignListResponse.class, "GetCampaignsResponse", numCampaigns);
    }

    /**
     * Dismisses a particular campaign.
     *
     * @param campaignId The ID of the campaign to dismiss.
     */
    public static void dismissCampaign(String campaignId) {
        // Fire-and-forget: there are no callbacks, and a request-building IOException is silently
        // dropped.
        CustomAsyncTask task = new CustomAsyncTask(null, null); //We don't need to do anything for this request if successful or failed
        task.setShowLoading(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.postForm("Campaigns/DismissCampaign", buildDismissCampaignRequest(campaignId), SessionManager.getActiveIndex());
        } catch (IOException ignore) {}
    }

    /**
     * Sends the specific audit action for a given campaign.
     *
     * @param campaignID - the ID of the campaign you are auditing.
     * @param action - the action you are auditing: {@link CampaignAuditAction#ACTIONLINKCLICK}, {@link CampaignAuditAction#CARDSEEN}, {@link CampaignAuditAction#INFOLINKCLICK}
     */
    public static void auditCampaign(String campaignID, CampaignAuditAction action) {
        CustomAsyncTask task = new CustomAsyncTask(null, null);
        task.setShowLoading(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            String endpoint = "Campaigns/AuditCampaigns";
            task.postForm(endpoint, buildAuditCampaignsRequest(campaignID, action), SessionManager.getActiveIndex());
        } catch (IOException ignored) {}
    }

    /**
     * Retrieves the html detail of a campaign.
     * @param campaignId Used to denote the associated body of info for the particular campaign.
     */
    public static void getCampaignDetail(String campaignId, final CampaignsService.CampaignDetailListener listener) {
        // The response arrives as a raw string and is parsed here into CampaignDetailResponse.
        CustomAsyncTask task = new CustomAsyncTask(null, new ResponseCallback() {
            public void handleStringResponse(String response) {
                epic.mychart.android.library.campaigns.CampaignDetailResponse detailResponse = (epic.mychart.android.library.campaigns.CampaignDetailResponse) XmlUtils.parseObject(response, "GetCampaignDetailResponse", epic.mychart.android.library.campaigns.CampaignDetailResponse.class);
                if (listener != null) {
                    listener.onDetailLoaded(detailResponse.getDetail());
                }
            }

            @Override
            public void onFailure(WebServiceResult result) {
                // Unlike the success path, this calls the listener without a null check, so a null
                // listener throws.
                listener.onError();
            }

            @Override
            public void onResponse(Object response) {
                handleStringResponse((String) response);
            }
        });
        task.setShowLoading(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            String endpoint = "Campaigns/GetCampaignDetail";
            task.postForm(endpoint, buildCampaignDetailRequest(campaignId), SessionManager.getActiveIndex());
        } catch (IOException ignored) {
            listener.onError();
        }
    }

    /**
     * Checks whether or not the Campaigns feature is available.
     * @return True if the feature Campaigns is available, false otherwise.
     */
    public static boolean isCampaignsAvailable() {
        return SessionManager.hasFeature(EpicServicesAvailable2017.CAMPAIGNS);
    }

    private static String buildCampaignDetailRequest(String campaignId) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("GetCampaignDetailRequest");
        writer.writeDefaultElementNonNil("CampaignID", campaignId);
        writer.endTag("GetCampaignDetailRequest");
        writer.endDocument();
        return writer.toString();
    }

    private static String buildAuditCampaignsRequest(String campaignID, CampaignAuditAction action) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("AuditCampaignsRequest");
        writer.writeDefaultElementNonNil("CampaignID", campaignID);
        writer.writeDefaultElementNonNil("CampaignAction", Integer.toString(action.getValue()));
        writer.endTag("AuditCampaignsRequest");
        writer.endDocument();
        return writer.toString();
    }

    private static String buildDismissCampaignRequest(String campaignID) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("DismissCampaignRequest");
        writer.writeDefaultElementNonNil("CampaignID", campaignID);
        writer.endTag("DismissCampaignRequest");
        writer.endDocument();
        return writer.toString();
    }


    /**
     * Represents the types of audit actions that are sent to Campaigns/AuditCampaigns
     */
    public enum CampaignAuditAction {
        /**
         * These numeric values are what goes into the CampaignAction element; keep them as they
         * are.
         */
        CARDSEEN(4),
        INFOLINKCLICK(5),
        ACTIONLINKCLICK(6);

        private int _value;

        CampaignAuditAction(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public interface CampaignListListener {
        void onCampaignsLoaded(List campaigns);
        void onError();
    }

    public interface CampaignDetailListener {
        void onDetailLoaded(String detail);
        void onError();
    }
}
