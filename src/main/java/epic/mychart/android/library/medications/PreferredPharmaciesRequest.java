/*
 * Builds the preferred-pharmacies request for a set of medication order IDs, choosing the service
 * namespace and endpoint by whether the pharmacy-filtering feature is on. getNamespace,
 * getEndpoint and buildPreferredPharmaciesRequest each check that feature again, so they agree
 * only while it does not change between calls. The XML body is built only for the newer service;
 * otherwise buildPreferredPharmaciesRequest returns null.
 */
package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request for preferred pharmacies of the current user.
 */
public class PreferredPharmaciesRequest {

    /**
     * The list passed to the constructor is kept by reference and read when the body is built.
     */
    private ArrayList<String> orderIds;

    public PreferredPharmaciesRequest(ArrayList<String> orderIds) {
        this.orderIds = orderIds;
    }

    public CustomAsyncTask.Namespace getNamespace() {
        if (WPUser.hasFeature(EpicServicesAvailable2018.PHARMACY_FILTERING)) {
            return CustomAsyncTask.Namespace.MyChart_2018_Service;
        }
        return CustomAsyncTask.Namespace.MyChart_2012_Service;
    }

    public String getEndpoint() {
        if (WPUser.hasFeature(EpicServicesAvailable2018.PHARMACY_FILTERING)) {
            return "Medications/GetPreferredPharmacies";
        }
        return "preferredPharmacies";
    }

    /**
     * Build the GetPreferredPharmacies request for the stored orderIds
     * @return a Preferred Pharmacies request already formatted with the stored orderIds
     */
    public String buildPreferredPharmaciesRequest() {

        // Without the filtering feature the namespace is the older one, and the caller gets null
        // instead of a body.
        if (!getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service)) {
            return null;
        }

        try
        {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
            xmlWriter.startDefaultDocument();
            xmlWriter.startTag("PreferredPharmaciesRequest");

            // Add the MedicationOrders tag to the xml
            xmlWriter.startTag("MedicationOrders");
            // Each ID becomes a MedicationForRefill element holding an OrderID, in the older
            // namespace inside the newer-namespace MedicationOrders. For example, ["A","B"] gives
            // two such elements, and an empty list gives an empty MedicationOrders. A null list
            // throws here, since only IOException is caught.
            for (String olo : orderIds) {
                final CustomAsyncTask.Namespace namespace2011 = CustomAsyncTask.Namespace.MyChart_2011_Service;
                xmlWriter.startTagInNamespace("MedicationForRefill", namespace2011);
                xmlWriter.writeElement("OrderID", olo, namespace2011);
                xmlWriter.endTagInNamespace("MedicationForRefill", namespace2011);
            }
            xmlWriter.endTag("MedicationOrders");
            xmlWriter.endTag("PreferredPharmaciesRequest");

            // End the document
            xmlWriter.endDocument();

            // Only an IOException while writing yields null.
            return xmlWriter.toString();
        }
        catch (IOException ignored)
        {
            // Return null if the request could not be written
            return null;
        }
    }
}
