/*
 * Reads one EVisit from an XML pull parser. parseEVisit skips the current event, then walks events
 * until XmlUtils.isWithinElement reports the end of the endTag element, filling a new EVisit from
 * child elements whose lowercased local names it recognizes.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses and returns an EVisit from XML
 */
public class EVisitParser {

    public static EVisit parseEVisit(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException{
        EVisit evisit = new EVisit();
        // The current event is skipped, so matching starts with the event after it.
        int event = xpp.next();

        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG){
                // Names are lowercased with Locale.US so matching ignores case. Every START_TAG in
                // the range is checked, so a recognized tag nested inside an unrecognized element
                // is still read.
                String localName = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
                if (localName.equals("reasonforvisit")) {
                    evisit.setReasonForVisit(xpp.nextText());
                } else if (localName.equals("reasonforvisitid")) {
                    evisit.setReasonForVisitId(xpp.nextText());
                } else if (localName.equals("hasresponsibleprovider")) {
                    // Boolean.valueOf gives true only for "true" in any case, so "True" yields
                    // true while "yes" or "1" yield false.
                    evisit.setHasResponsibleProvider(Boolean.valueOf(xpp.nextText()));
                } else if (localName.equals("hasunreadresponse")) {
                    evisit.setHasUnreadResponse(Boolean.valueOf(xpp.nextText()));
                } else if (localName.equals("hasanyresponse")) {
                    evisit.setHasAnyResponse(Boolean.valueOf(xpp.nextText()));
                } else if (localName.equals("hasdeletedresponse")) {
                    evisit.setHasDeletedResponse(Boolean.valueOf(xpp.nextText()));
                } else if (localName.equals("isproviderinitiated")) {
                    evisit.setIsProviderInitiated(Boolean.valueOf(xpp.nextText()));
                }
            }
            event = xpp.next();
        }
        return evisit;
    }
}
