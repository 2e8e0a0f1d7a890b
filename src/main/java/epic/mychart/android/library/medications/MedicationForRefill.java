// One medication offered on the refill list: its texts for the row, whether it is chosen and the comment entered for it.
package epic.mychart.android.library.medications;

import android.content.Context;

/**
 * Row model for the refill list. Selection starts false and the comment starts empty.
 */
class MedicationForRefill {

    private final Medication medication;
    private final String detailText;
    private final String refillsRemainingText;
    private boolean selected;
    /**
     * Starts empty rather than null, so a row never touched still has a comment string.
     */
    private String comment = "";

    MedicationForRefill(Medication medication, Context context) {
        this.medication = medication;
        // Detail and refill texts are computed once with the constructor's context. The display
        // name is computed anew with each caller's context.
        this.detailText = MedicationRefillUtils.getSubtext(medication, context);
        this.refillsRemainingText = MedicationRefillUtils.getRefillText(medication, context);
    }

    String getDisplayName(Context context) {
        return MedicationRefillUtils.getMedicationName(medication, context);
    }

    String getDetailText() {
        return detailText;
    }

    String getRefillsRemainingText() {
        return refillsRemainingText;
    }

    String getMedicationId() {
        return medication.getMedicationId();
    }

    Pharmacy getPharmacy() {
        return medication.getPharmacy();
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getComment() {
        return comment;
    }

    void setComment(String comment) {
        this.comment = comment;
    }
}
