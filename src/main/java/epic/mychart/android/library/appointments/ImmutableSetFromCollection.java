/*
 * Copies a collection into a read-only set; null elements throw NullPointerException, while
 * duplicates are merged silently, so {a, a} gives a one-element set.
 */
package epic.mychart.android.library.appointments;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSetFromCollection {
    public static Set fromCollection(Collection coll) {
        final Set set = new HashSet(coll.size());
        for (Object element : coll) {
            set.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableSet(set);
    }
}
