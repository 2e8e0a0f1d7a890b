/*
 * Declares an empty abstract type with no fields or methods.
 */
package epic.mychart.android.library.insurance;

public abstract class InsuranceItem {
}
