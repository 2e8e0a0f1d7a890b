/*
 * An empty abstract base type that declares no members and adds no behavior of its own.
 */
package epic.mychart.android.library.billing;

public abstract class BillingBase2 {
}
