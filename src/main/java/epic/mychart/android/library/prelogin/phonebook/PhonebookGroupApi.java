package epic.mychart.android.library.prelogin.phonebook;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style API for phonebook groups; results come back through the continuation.
 */
public interface PhonebookGroupApi {

    Object getGroup(int id, Continuation continuation);

    Object saveGroup(PhonebookEntry group, Continuation continuation);
}
