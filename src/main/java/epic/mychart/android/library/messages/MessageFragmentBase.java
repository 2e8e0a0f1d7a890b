/*
 * Declares an empty abstract base type with no members.
 */
package epic.mychart.android.library.messages;

public abstract class MessageFragmentBase {
}
