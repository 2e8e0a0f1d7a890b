/*
 * Declares an empty abstract class with no declared members.
 */
package epic.mychart.android.library.attachments;

public abstract class AttachmentBase {
}
