// Legend of a flowsheet graph: the kinds of reading metadata that get their own markers and rows.
package epic.mychart.android.library.graphics;

public final class GraphLegend {

    /** Metadata kept with a reading and shown as a row of its own when readings are added. */
    public enum MetadataType {
        /** Whether a blood glucose reading was taken before ("1") or after ("2") a meal. */
        BLOOD_GLUCOSE,
        /** The kind of test a VO2 max reading comes from. */
        VO2_MAX
    }

    private GraphLegend() {
    }
}
