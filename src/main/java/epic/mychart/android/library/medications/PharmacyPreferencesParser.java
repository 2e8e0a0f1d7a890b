package epic.mychart.android.library.medications;

import android.text.TextUtils;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser for pharmacy preferences.
 */
public class PharmacyPreferencesParser implements XmlParseable
{
    private boolean integratedOnly;
    /**
     * These three default to true when their element is absent from the response; integratedOnly
     * defaults to false.
     */
    private boolean allowFreeTextPharmacy = true;
    private boolean includeOwningPharmacy = true;
    private boolean showPickupDateTime = true;
    private String mailingAddress;
    private ArrayList<Pharmacy> preferredPharmacies;

    /**
     * Get the mailing address
     * @return a string of the mailing address
     */
    public String getMailingAddress()
    {
        return mailingAddress;
    }

    /**
     * Get the preferred pharmacies for this user
     * @return an arrayList of the preferred pharmacies
     */
    public ArrayList<Pharmacy> getPreferredPharmacies()
    {
        return preferredPharmacies;
    }

    /**
     * Query whether pickup date/time should be shown.
     * @return True iff the date/time stuff should be shown.
     */
    public boolean isShowPickupDateTime()
    {
        return showPickupDateTime;
    }

    /**
     * @return true if integrated pharmacies only
     */
    public boolean isIntegratedOnly()
    {
        return integratedOnly;
    }

    /**
     * @return true if free text pharmacy entry is enabled
     */
    public boolean isAllowFreeTextPharmacy()
    {
        return allowFreeTextPharmacy;
    }

    /**
     * Pharmacy filtering overrides the parsed value, so with that feature this is always false.
     */
    public boolean shouldIncludeOwningPharmacy()
    {
        //Get the return value from the parsed response, but override it (return false) if pharmacy filtering is enabled.
        boolean hasPharmacyFiltering = WPUser.hasFeature(EpicServicesAvailable2018.PHARMACY_FILTERING);
        return includeOwningPharmacy && !hasPharmacyFiltering;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, parentElementName))
        {

            if (eventType == XmlPullParser.START_TAG)
            {
                switch (
                XmlUtils.getLocalName(parser).toLowerCase(Locale.US))
                {
                    case "includeowningpharmacy" :
                        String includeOwningPharmacyText = parser.nextText();
                        // Boolean.parseBoolean yields false for anything except a case-insensitive
                        // "true", including empty text.
                        includeOwningPharmacy = Boolean.parseBoolean(includeOwningPharmacyText);
                        break;
                    case "allowfreetextpharmacy" :
                        String allowFreeText = parser.nextText();
                        allowFreeTextPharmacy = Boolean.parseBoolean(allowFreeText);
                        break;
                    case "showpickupdatetime" :
                        String pickupDateTimeText = parser.nextText();
                        showPickupDateTime = Boolean.parseBoolean(pickupDateTimeText);
                        break;
                    case "mailingaddress":
                        ArrayList<String> addressList = new ArrayList<>();
                        XmlUtils.readStringElements(parser, eventType, addressList, "MailingAddress");
                        // Address lines are joined with newlines; an element with no lines gives
                        // an empty string.
                        mailingAddress = TextUtils.join("\n", addressList);
                        break;
                    case "integratedonly":
                        integratedOnly = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "preferredpharmacies":
                        preferredPharmacies = XmlUtils.parseFromParser(parser, "Pharmacy", "PreferredPharmacies", Pharmacy.class).getList();
                        break;
                }
            }

            eventType = parser.next();
        }

        // Guarantees callers a non-null list when the response had no PreferredPharmacies element.
        if (preferredPharmacies == null)
        {
            preferredPharmacies = new ArrayList<>(0);
        }
    }
}
