// Server response of savePersonalNotes; callers only need to know that it arrived.
package epic.mychart.android.library.healthsummary;

public class SavePersonalNotesResponse
{
}
