/*
 * Collects an appointment list response from XML into four raw lists: appointments, appointment
 * requests, wait-list entries and IncrementalLoadingTracker objects. parseXml walks events until
 * XmlUtils.isWithinElement reports the end of endTag. It hands each recognized section to
 * XmlUtils.parseFromParser with the child tag, the section end tag and the class to build. The
 * getters return the live lists.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to represent a list of appointments, the list
 * of Auto-Wait List entries, the appointment requests and the next appointment trackers
 */
public class AppointmentListResponse implements XmlParseable {

    /**
     * Raw lists of Appointment, WaitListEntry, AppointmentRequest and IncrementalLoadingTracker objects.
     */
    private final ArrayList appointments = new ArrayList(0);
    private final ArrayList waitListEntries = new ArrayList(0);
    private final ArrayList appointmentRequests = new ArrayList(0);
    /**
     * Holds IncrementalLoadingTracker objects despite its name; it is a plain List.
     */
    private final List nextAppointmentMap = new ArrayList();


    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {

        // Advances before the first check, so matching begins after the current event.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String localName = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
                // Both tag names feed the same list, and repeated sections append to it. Each
                // section is closed by its own end tag.
                if (localName.equals("appointments") || localName.equals("appointmentlist")) {
                    appointments.addAll(XmlUtils.parseFromParser(xpp, "Appointment", XmlUtils.getLocalName(xpp), Appointment.class).getObjects());
                } else if (localName.equals("appointmentrequests")) {
                    appointmentRequests.addAll(XmlUtils.parseFromParser(xpp, "AppointmentRequest", "AppointmentRequests", AppointmentRequest.class).getObjects());
                } else if (localName.equals("waitlistentries")) {
                    waitListEntries.addAll(XmlUtils.parseFromParser(xpp, "WaitListEntry", "WaitListEntries", WaitListEntry.class).getObjects());
                } else if(localName.equals("nextappointmentmap")) {
                    // Unlike the other lists, this one is cleared first, so when the section
                    // appears twice only the trackers from the last one remain.
                    nextAppointmentMap.clear();
                    nextAppointmentMap.addAll(XmlUtils.parseFromParser(xpp, "IncrementalLoadingTracker", "nextAppointmentMap", IncrementalLoadingTracker.class).getObjects());
                }
            }
            event = xpp.next();
        }
    }

    /**
     * Returns the live list; parsing again into the same instance appends to it.
     */
    public ArrayList getAppointments() {
        return appointments;
    }

    public ArrayList getAppointmentRequests() {
        return appointmentRequests;
    }

    public ArrayList getWaitListEntries() {
        return waitListEntries;
    }

    public List getNextAppointmentMap() {
        return nextAppointmentMap;
    }
}
