/*
 * Serializes one group of flowsheet readings into an AddExternalReadingsRequest XML body for
 * upload. The constructor captures the link ID, sync options and external source, and copies the
 * readings into its own list. toRequestXml writes one NewFlowsheetReading per reading, holding its
 * value, time, metadata and source, and then request-level platform and manual-sync fields. It
 * returns an empty string when there is nothing to send, which the sync caller counts as a
 * finished group.
 */
package epic.mychart.android.library.healthlinks;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class FlowsheetReadingsRequest {

    private final String externalLinkId;
    /**
     * A raw list: elements are cast to FlowsheetReading only during serialization, so any other
     * element type fails there with a ClassCastException.
     */
    private final List readings = new ArrayList();

    private final boolean wifiOnly;
    private final String enabledRows;
    private final boolean isManualSync;

    private final FlowsheetReadingExternalSource externalSource;

    public FlowsheetReadingsRequest(final String externalLinkId, List readings, boolean wifiOnly, String enabledRows, boolean isManualSync, FlowsheetReadingExternalSource externalSource) {
        this.externalLinkId = externalLinkId;
        this.readings.clear();
        // addAll copies the element references, so later changes to the caller's list do not alter
        // this request; a null list throws NullPointerException here.
        this.readings.addAll(readings);

        this.wifiOnly = wifiOnly;
        this.enabledRows = enabledRows;
        this.isManualSync = isManualSync;
        this.externalSource = externalSource;
    }

    String toRequestXml() throws IOException {

        // A blank link ID or no readings yields "" rather than an empty request document.
        if (StringUtils.isBlank(externalLinkId) || readings.isEmpty()) {
            return "";
        }

        XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
        xs.startDefaultDocument();
        // The prefixes are declared before the root tag so that the key-value pairs below can use
        // them.
        xs.setPrefix("i", "http://www.w3.org/2001/XMLSchema-instance");
        xs.setPrefix("dict", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        xs.startTag("AddExternalReadingsRequest");

        xs.writeDefaultElementNonNil("ExternalLinkID", externalLinkId);

        xs.startTag("Readings");
        for (Object uncastReading : readings) {
                FlowsheetReading reading = (FlowsheetReading) uncastReading;
                xs.startTag("NewFlowsheetReading");

                // The value type picks the element name. A type outside these three writes no
                // value element, but the rest of the reading is still written.
                switch (reading.getValueType()) {
                    case STRING:
                        xs.writeDefaultElementNonNil("StringValue", reading.getStringValue());
                        break;
                    case NUMERIC:
                        xs.writeDefaultElementNonNil("NumericValue", reading.getValueText(false));
                        break;
                    case CUSTOM_LIST:
                        xs.writeDefaultElementNonNil("CustomListValue", reading.getStringValue());
                        break;
                }

                xs.writeDefaultElementNonNil("InstantTaken", DateUtil.formatDateWithType(null, reading.getTakenTime(), DateUtil.DateFormatType.SERVER));
                xs.writeDefaultElementNonNil("IsEdited", "false");
                xs.writeDefaultElement("Line", null, true);

                final Map<String, String> displayValues = reading.getDisplayValues();

                xs.startTag("StrictMetadata");
                // Display values with a blank key or blank value are skipped; the metadata loop
                // below applies the same rule.
                for (String key : displayValues.keySet()) {
                    if(StringUtils.isBlank(key)) {
                        continue;
                    }

                    String value = displayValues.get(key);
                    if (StringUtils.isBlank(value)){
                        continue;
                    }

                    xs.writeKeyValuePair(key, value);
                }
                xs.endTag("StrictMetadata");

                xs.startTag("LooseMetadata");
                // NetworkType and EnabledRows are written for every reading, ahead of the
                // reading's own metadata.
                String networkType = wifiOnly ? "WiFi Only" : "WiFi and Cellular";
                xs.writeKeyValuePair("NetworkType", networkType);
                xs.writeKeyValuePair("EnabledRows", enabledRows);


                final Map<String, String>metadata = reading.getMetadata();
                for(String key : metadata.keySet()) {
                    if(StringUtils.isBlank(key)) {
                        continue;
                    }

                    String value = metadata.get(key);
                    if (StringUtils.isBlank(value)) {
                        continue;
                    }

                    xs.writeKeyValuePair(key, value);
                }
                xs.endTag("LooseMetadata");

                // ExternalSource here and DevicePlatform below both carry the source's numeric
                // value, not its string form.
                xs.writeDefaultElementNonNil("ExternalSource", String.valueOf(externalSource.getValue()));
                xs.writeDefaultElementNonNil("DataType", String.valueOf(reading.getTypeCode()));
                // The device's default time zone ID is read at serialization time, not taken from
                // when the reading was made.
                xs.writeDefaultElementNonNil("TimeZone", TimeZone.getDefault().getID());

                // The Unit element is omitted entirely when the reading has no unit.
                if(reading.getUnit() != null) {
                    xs.writeDefaultElementNonNil("Unit", reading.getUnit().toString());
                }

                xs.endTag("NewFlowsheetReading");
            }


        xs.endTag("Readings");
        xs.writeDefaultElementNonNil("DevicePlatform", String.valueOf(externalSource.getValue()));
        xs.writeDefaultElementNonNil("IsManualSync", String.valueOf(isManualSync));

        xs.endTag("AddExternalReadingsRequest");
        xs.endDocument();
        return xs.toString();
    }
}
