/*
 * Empty abstract base with no members or behavior.
 */
package epic.mychart.android.library.graphics;

public abstract class GraphBase {
}
