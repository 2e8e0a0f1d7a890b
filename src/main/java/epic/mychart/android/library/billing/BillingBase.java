/*
 * Abstract type with no members; it adds no fields or behavior of its own.
 */
package epic.mychart.android.library.billing;

public abstract class BillingBase
{
}
