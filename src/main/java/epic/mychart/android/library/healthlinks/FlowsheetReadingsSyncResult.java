// Result of uploading one flowsheet row's synced readings, from the server's upper-cased Status element.
package epic.mychart.android.library.healthlinks;

public enum FlowsheetReadingsSyncResult {
    SUCCESS,
    PARTIAL_SUCCESS,
    FAILURE,
    TIMEOUT,
    DISCONNECTED,
    BAD_VERSION,
    INVALID_DATA;

    /** @return the result named by the status, FAILURE for a null or unknown status. */
    public static FlowsheetReadingsSyncResult toSyncResult(String status) {
        for (FlowsheetReadingsSyncResult result : values()) {
            if (result.name().equals(status)) {
                return result;
            }
        }
        return FAILURE;
    }
}
