// The kind of personal notes the health summary loads and saves (only patient goals so far).
package epic.mychart.android.library.healthsummary;

public enum PersonalNoteType
{
    PatientGoals
}
