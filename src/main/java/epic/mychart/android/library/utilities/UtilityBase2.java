/*
 * Declares an empty abstract class with no members or behavior.
 */
package epic.mychart.android.library.utilities;

public abstract class UtilityBase2 {
}
