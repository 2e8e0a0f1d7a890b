/*
 * Declares an empty abstract class with no fields or methods for subclasses to inherit.
 */
package epic.mychart.android.library.healthadvisories;

public abstract class HealthAdvisoryBase
{
}
