package epic.mychart.android.library.trackmyhealth;

// A FlowsheetRowWithReadings sub-class that only holds a text.
final class DummyRowWithReadings extends FlowsheetRowWithReadings {
    /**
     * Holds only text and adds no readings of its own.
     */
    private String text;

    DummyRowWithReadings(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
