package epic.mychart.android.library.trackmyhealth;

/**
 * The readings of a {@link FlowsheetFakeMetadataRow}, shown right after its base row while
 * readings are added.
 */
class FlowsheetFakeMetadataRowWithReadings extends FlowsheetRowWithReadings {

    FlowsheetFakeMetadataRowWithReadings(FlowsheetFakeMetadataRow row) {
        super(row);
    }
}
