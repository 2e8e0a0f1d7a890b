package epic.mychart.android.library.trackmyhealth;

/**
 * A flowsheet entry that only holds a section title, so section headers can be displayed alongside
 * normal flowsheet rows.
 */
class FlowsheetSectionHeader extends Flowsheet {
    /**
     * Holds only a title; no flowsheet data is set by this class.
     */
    private final String sectionTitle;

    public FlowsheetSectionHeader(String theSectionTitle) {
        sectionTitle = theSectionTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }
}
