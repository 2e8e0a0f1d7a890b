/*
 * Abstract class with no members, so it adds no state or behavior.
 */
package epic.mychart.android.library.springboard;

public abstract class SpringboardBase {
}
