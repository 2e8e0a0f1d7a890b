// A section header placed among the health advisories of the list: overdue, due, pending or not due.
package epic.mychart.android.library.healthadvisories;

class DummyHealthAdvisory extends HealthAdvisory {

    enum Section {
        Overdue, Due, Pending, NotDue
    }

    private final Section section;

    DummyHealthAdvisory(Section section) {
        this.section = section;
    }

    boolean isOverdue() {
        return section == Section.Overdue;
    }

    boolean isDue() {
        return section == Section.Due;
    }

    boolean isPending() {
        return section == Section.Pending;
    }

    boolean isNotDue() {
        return section == Section.NotDue;
    }
}
