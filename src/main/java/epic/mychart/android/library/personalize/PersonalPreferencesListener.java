/*
 * Callbacks a preferences row uses to report edits and request photo or shortcut screens.
 */
package epic.mychart.android.library.personalize;

interface PersonalPreferencesListener {
    void onPreferencesChanged();
    void onPhotoRequested(PersonalPreferences preferences);
    void onShortcutsRequested(PersonalPreferences preferences);
}
