/*
 * Builds a read-only five-element set through ImmutableSetFromArray, so null or repeated arguments
 * throw.
 */
package epic.mychart.android.library.appointments;

import java.util.Set;

public abstract class ImmutableSets {
    public static Set of(Object e1, Object e2, Object e3, Object e4, Object e5) {
        return ImmutableSetFromArray.fromArray(new Object[]{e1, e2, e3, e4, e5});
    }
}
