/*
 * Declares an empty abstract base type with no members or behavior.
 */
package epic.mychart.android.library.springboard;

public abstract class SpringboardItemBase {
}
