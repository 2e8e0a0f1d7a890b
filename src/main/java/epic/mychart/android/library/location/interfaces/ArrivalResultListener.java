package epic.mychart.android.library.location.interfaces;

/**
 * Accepts the result of the flow that uses the ArrivalInfoFragment workflow.
 */
public interface ArrivalResultListener {

    /**
     * Handles the result of the flow
     *
     * @param result Whether the flow finished with a positive result
     */
    void onResult(boolean result);
}
