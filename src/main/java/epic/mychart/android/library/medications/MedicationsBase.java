/*
 * An empty abstract base class with no members or behavior of its own.
 */
package epic.mychart.android.library.medications;

public abstract class MedicationsBase {
}
