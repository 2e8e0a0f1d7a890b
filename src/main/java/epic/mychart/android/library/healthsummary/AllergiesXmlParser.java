package epic.mychart.android.library.healthsummary;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 *
 * An Xml parser for creating a list of Allergy objects.
 *
 */
public class AllergiesXmlParser implements XmlParseable {

    /**
     * The list of Allergy objects.
     */
    private ArrayList<Allergy> allergies;

    /**
     * The AllergiesXmlParser constructor.
     * Initializes the internal ArrayList member variable.
     */
    public AllergiesXmlParser() {
        allergies = new ArrayList<>();

    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int currEvent = parser.next();
        // Scans until parentTag closes. If a later "allergies" element appears, it replaces the
        // earlier results instead of adding to them.
        while (XmlUtils.isWithinElement(parser, currEvent, parentTag)) {
            if (currEvent == XmlPullParser.START_TAG &&
                    XmlUtils.getLocalName(parser).equalsIgnoreCase("allergies")) {
                // If we ran into a new allergy list, build and append the new object to the
                // Allergy ArrayList member variable.
                allergies.clear();
                allergies.addAll(XmlUtils.parseFromParser(parser, "Allergy", "Allergies", Allergy.class).getItems());
            }
            currEvent = parser.next();
        }
    }

    /**
     * Returns the list of Allergy objects parsed by this class
     *
     * @return the list of Allergy objects parsed by this class
     */
    public ArrayList<Allergy> getAllergies() {
        return allergies;
    }
}
