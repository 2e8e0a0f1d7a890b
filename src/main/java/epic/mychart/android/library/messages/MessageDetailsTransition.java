/*
 * Shared element transition between a message's cell in the list and its details: the cell moves
 * and resizes together with its transform.
 */
package epic.mychart.android.library.messages;

import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

public class MessageDetailsTransition extends TransitionSet {
    public MessageDetailsTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
    }
}
