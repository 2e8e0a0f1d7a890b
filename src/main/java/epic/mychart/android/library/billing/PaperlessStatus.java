// Paperless billing status of the patient, as the server codes it ("1" signed up, "2" declined).
package epic.mychart.android.library.billing;

public enum PaperlessStatus {
    NotSignedUp(0),
    SignedUp(1),
    Declined(2);

    private final int id;

    PaperlessStatus(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /**
     * Maps the server's code to a status; an unknown or missing code reads as NotSignedUp.
     */
    public static PaperlessStatus getEnum(String value) {
        for (PaperlessStatus status : values()) {
            if (String.valueOf(status.id).equals(value)) {
                return status;
            }
        }
        return NotSignedUp;
    }
}
