package epic.mychart.android.library.general;

/**
 * The state of a proxy's access to a patient's record, as the server names it in the proxy
 * relationship status.
 */
public enum AccessStatus {
    EXPIRING_SOON
}
