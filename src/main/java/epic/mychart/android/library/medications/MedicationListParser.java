/*
 * Reads a medication list response from an XML pull parser into fields that callers read back
 * afterward through the getters. parseXml walks every start tag nested inside the given element
 * and hands its normalized name to one of two handlers, chosen once per parse by whether the
 * current user has the HAPPY_TOGETHER feature. With the feature, only community medications are
 * read, and each of their medications is stamped with its community entry's organization. Without
 * it, only the plain medication collection and the possibly-filtered flag are read.
 */
package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for parsing Medications data from XML.
 */
public class MedicationListParser implements XmlParseable
{
    /**
     * Holds the parsed Medication collection; it stays null unless a medications element is read
     * in non-community mode.
     */
    private AlertCollection medicationData;
    /**
     * Final and created empty, so the getter never returns null; setCommunityMedications replaces
     * the list's contents rather than the list itself.
     */
    private final List communityMedications = new ArrayList();

    private boolean possiblyFiltered;

    /**
     * Construct a new MedicationListParser.
     */
    public MedicationListParser()
    {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        // Advances past the opening tag of elementName before the loop, so that tag itself is
        // never dispatched.
        int currentParserEvent = parser.next();

        boolean isHappyTogether = WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER);

        while (XmlUtils.isWithinElement(parser, currentParserEvent, elementName))
        {
            if (currentParserEvent == XmlPullParser.START_TAG)
            {
                // Sub-elements are matched by normalized name. Names that match no case are
                // ignored, and parsing moves on to the next event.
                final String subElement = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                if (isHappyTogether) {
                    parseCommunityMedications(parser, subElement);
                } else {
                    parseMedications(parser, subElement);
                }
            }
            currentParserEvent = parser.next();
        }
    }

    /**
     * Parse data elements related to medications
     * @param parser XmlParser
     * @param subElement subelement
     * @throws IOException IOException
     * @throws XmlPullParserException XmlPullParserException
     */
    private void parseMedications(XmlPullParser parser, String subElement) throws IOException, XmlPullParserException
    {
        switch (subElement)
        {
            case "medications":
                // Reads Medication items wrapped in a Medications container element.
                setMedicationData(XmlUtils.parseFromParser(parser, "Medication", "Medications", Medication.class));
                break;
            case "possiblyfiltered":
                // nextText reads the element's text. Boolean.parseBoolean yields true only for
                // "true" in any letter case, so any other value, or a null one, gives false.
                setPossiblyFiltered(Boolean.parseBoolean(parser.nextText()));
                break;
        }
    }


    /**
     * Parse data elements related to community medications
     * @param parser XmlParser
     * @param subElement subelement
     */
    private void parseCommunityMedications(XmlPullParser parser, String subElement){

        switch (subElement) {
            case "communitymedications":
                setCommunityMedications(XmlUtils.<CommunityMedication>parseFromParser(parser, "CommunityMedication", "CommunityMedications", CommunityMedication.class).getItems());
                break;
        }

        // This stamping pass runs for every start tag handled in community mode, not only after a
        // communitymedications element, and walks whatever list is currently stored.
        if (getCommunityMedications() != null) {
            for (CommunityMedication communityMedication: (List<CommunityMedication>) getCommunityMedications()) {
                OrganizationInfo organizationInfo = communityMedication.getOrganizationInfo();

                if (communityMedication.getMedications() != null) {
                    for (Medication medication: (List<Medication>) communityMedication.getMedications()) {
                        medication.setOrganization(organizationInfo);
                    }
                }
            }
        }
    }



    public AlertCollection getMedicationData()
    {
        return medicationData;
    }

    public List getCommunityMedications() {
        return communityMedications;
    }

    public void setMedicationData(AlertCollection medicationData)
    {
        this.medicationData = medicationData;
    }

    public void setCommunityMedications(List medicationData) {
        this.communityMedications.clear();
        // Copies the items, so later changes to the passed list do not reach this parser's list.
        this.communityMedications.addAll(medicationData);
    }

    public void setPossiblyFiltered(boolean possiblyFiltered)
    {
        this.possiblyFiltered = possiblyFiltered;
    }

    public boolean getPossiblyFiltered()
    {
        return possiblyFiltered;
    }
}
