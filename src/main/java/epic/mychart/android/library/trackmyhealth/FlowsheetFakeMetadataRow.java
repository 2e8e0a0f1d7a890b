package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphLegend;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that is not on the server's flowsheet: it edits one metadata value of its base row's
 * readings (the meal of a blood glucose reading, the test type of a VO2 max reading) as a custom
 * list.
 */
class FlowsheetFakeMetadataRow extends FlowsheetRow {

    private final FlowsheetRow baseRow;

    FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType type, FlowsheetRow baseRow) {
        this.baseRow = baseRow;
        boolean bloodGlucose = type == GraphLegend.MetadataType.BLOOD_GLUCOSE;
        setId(bloodGlucose ? "bloodGlucose" : "VO2MaxTestType");
        setName(context.getString(bloodGlucose ? R.string.wp_flowsheet_metadata_meal : R.string.wp_flowsheet_metadata_vo2max_test_type));
        setValueType(FlowsheetRowValueType.CUSTOM_LIST);
        setCustomListOptions(getOptions(context, type));
    }

    FlowsheetRow getBaseRow() {
        return baseRow;
    }

    /** @return the option with this value; an unknown value is shown as it is. */
    static CustomListOption getMetadataValue(Context context, String value, GraphLegend.MetadataType type) {
        for (CustomListOption option : getOptions(context, type)) {
            if (option.getValue().equals(value)) {
                return option;
            }
        }
        CustomListOption option = new CustomListOption();
        option.setValue(value);
        return option;
    }

    private static List<CustomListOption> getOptions(Context context, GraphLegend.MetadataType type) {
        List<CustomListOption> options = new ArrayList<>();
        if (type == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            options.add(createOption("1", context.getString(R.string.wp_flowsheet_metadata_before_meal)));
            options.add(createOption("2", context.getString(R.string.wp_flowsheet_metadata_after_meal)));
        }
        return options;
    }

    private static CustomListOption createOption(String value, String name) {
        CustomListOption option = new CustomListOption();
        option.setValue(value);
        option.setPatientFriendlyName(name);
        return option;
    }
}
