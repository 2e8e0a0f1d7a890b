/*
 * Declares an empty abstract base type with no fields or methods.
 */
package epic.mychart.android.library.general;

public abstract class GeneralBase
{
}
