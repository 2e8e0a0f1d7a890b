package epic.mychart.android.library.prelogin.phonebook;

import kotlin.coroutines.Continuation;

/**
 * Each method is a suspend function seen from Java: the result is delivered through the
 * continuation, and the returned Object may be a suspension marker rather than the value.
 */
public interface PhonebookContactApi {

    /**
     * Retrieves phonebook contacts.
     * @param serviceAreaId the service area id.
     */
    Object getContact(final int serviceAreaId, Continuation continuation);

    /**
     * Deletes phonebook contact.
     * @param contactId Phone book contact id.
     */
    Object deleteContact(final int contactId, Continuation continuation);

    /**
     * Adds phonebook contact.
     * @param contactToAdd Phone book contact.
     */
    Object addContact(final Phonebook contactToAdd, Continuation continuation);

    /**
     * Searches phone book contacts with provided search string.
     * @param searchString Search string.
     */
    Object searchContacts(final String searchString, Continuation continuation);

    /**
     * Updates phonebook contact.
     * @param contactToUpdate Phone book contact.
     */
    Object updateContact(final Phonebook contactToUpdate, Continuation continuation);
}
