/*
 * Builds a read-only set from an array, throwing NullPointerException on any null element and
 * IllegalArgumentException on a repeated one.
 */
package epic.mychart.android.library.appointments;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSetFromArray {
    public static Set fromArray(Object[] elements) {
        final Set set = new HashSet(elements.length);
        for (Object element : elements) {
            Objects.requireNonNull(element);
            // add returns false when an equal element is already present, so {a, b, a} fails at
            // the third element.
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
