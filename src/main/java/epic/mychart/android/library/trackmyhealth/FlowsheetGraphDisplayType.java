package epic.mychart.android.library.trackmyhealth;

/**
 * What a flowsheet detail cell shows in its graph area, which also decides what a tap on the cell does.
 */
enum FlowsheetGraphDisplayType {
    DATA_DISPLAYED,
    EMPTY_NO_DATA_IN_RANGE,
    EMPTY_TAP_TO_ADD_READINGS,
    EMPTY_NO_DATA
}
