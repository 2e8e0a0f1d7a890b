package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

/**
 * Lets the host app show its own prominent disclosure before the library asks for permissions.
 */
public interface IWPProminentDisclosureListener {

    /** Told whether the user accepted the disclosure. */
    interface IWPProminentDisclosureCompletion {
        void onComplete(boolean accepted);
    }

    /**
     * @return true if the host shows a disclosure for these permissions and will call completion,
     * false to let the library go on without one
     */
    boolean handleProminentDisclosure(Context context, String[] permissions, IWPProminentDisclosureCompletion completion);
}
