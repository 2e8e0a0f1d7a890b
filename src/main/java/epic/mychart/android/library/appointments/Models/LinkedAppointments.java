// The server's answer to a cancel request set-up: the appointments linked to the one being
// cancelled, the reasons on offer, and whether a reason and a comment are asked for.
package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The two collections stay null and the two flags stay false until parseXml runs. A flag whose tag
 * is missing therefore reads as false.
 */
public class LinkedAppointments implements XmlParseable {

    private AlertCollection linkedAppointmentList;
    private AlertCollection cancelReasons;
    private boolean commentAllowed;
    private boolean cancelReasonRequired;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    case "appointments":
                        // Each "Appointment" child is parsed into an Appointment until the
                        // "appointments" element closes. The tag's own spelling, not the
                        // lowercased one, is passed as the end tag.
                        linkedAppointmentList = XmlUtils.parseFromParser(xpp, "Appointment", localName, Appointment.class);
                        break;
                    case "cancelreasons":
                        // This collects each "CancelReason" child as a CancelReason, using the
                        // same end-tag handling as the appointments list.
                        cancelReasons = XmlUtils.parseFromParser(xpp, "CancelReason", localName, CancelReason.class);
                        break;
                    case "iscommentallowed":
                        // Boolean.parseBoolean gives true only for "true" in any case, so any
                        // other text, including an empty element, gives false.
                        commentAllowed = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "iscancelreasonrequired":
                        cancelReasonRequired = Boolean.parseBoolean(xpp.nextText());
                        break;
                }
            }
            event = xpp.next();
        }
    }

    /**
     * The form-post body asking the 2018 service for the appointments linked to one appointment.
     */
    public static String buildRequestXml(String appointmentId, OrganizationInfo orgInfo) throws IOException {
        // The writer is created with the 2018 service namespace, so the request is addressed to
        // that service.
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("LinkedAppointmentsRequest");
        // The appointment id goes in the "DAT" element.
        xmlWriter.writeDefaultElementNonNil("DAT", appointmentId);
        // With a null orgInfo, IsExternal and OrgID are left out, and only DAT goes into the
        // request.
        if (orgInfo != null) {
            xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(orgInfo.isExternal()));
            xmlWriter.writeDefaultElementNonNil("OrgID", orgInfo.getOrganizationID());
        }
        // The request tag must be closed and the document ended before toString returns the
        // finished body.
        xmlWriter.endTag("LinkedAppointmentsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * This returns null if parseXml has not run or the response had no appointments element.
     */
    public AlertCollection getLinkedAppointmentList() {
        return linkedAppointmentList;
    }

    public AlertCollection getCancelReasons() {
        return cancelReasons;
    }

    public boolean isCommentAllowed() {
        return commentAllowed;
    }

    public boolean isCancelReasonRequired() {
        return cancelReasonRequired;
    }
}
