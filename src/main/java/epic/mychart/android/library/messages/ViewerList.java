/*
 * Holds a group of viewers with a label, an attachments flag and optionally a recipients list, as
 * plain mutable fields set by constructor or setters.
 */
package epic.mychart.android.library.messages;

import java.util.List;

/**
 * Class to hold a list of viewers.
 */
public class ViewerList {
    private List viewers;
    private List recipients;
    private String label;
    private boolean allowAttachments;

    /**
     * Delegates to the three-argument constructor, then adds recipients; with the three-argument
     * constructor alone, recipients stays null until setRecipients is called.
     */
    public ViewerList(List viewers, String label, boolean allowAttachments, List recipients) {
        this(viewers, label, allowAttachments);
        this.recipients = recipients;
    }

    public ViewerList(List viewers, String label, boolean allowAtachments) {
        this.viewers = viewers;
        this.label = label;
        this.allowAttachments = allowAtachments;
    }

    /**
     * Returns the held list itself, so changes made by callers show here.
     */
    public List getViewers() {
        return viewers;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRecipients(List recipients) {
        this.recipients = recipients;
    }

    public void setAllowAttachments(boolean allowAttachments) {
        this.allowAttachments = allowAttachments;
    }

    public boolean isAllowAttachments() {
        return allowAttachments;
    }
}
