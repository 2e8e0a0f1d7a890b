/*
 * Carries a list of personal note strings with a note type and a formatted update date, mapped by
 * Gson from the keys named in SerializedName. The constructor sets the type and notes, while the
 * date is only filled in by deserialization.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalNotesInfo
{
    @SerializedName("PersonalNoteList")
    private List<String> _personalNoteList;

    @SuppressWarnings("unused")
    @SerializedName("UpdatedDateFormatted")
    private String _updatedDateFormatted;

    @SerializedName("Type")
    private PersonalNoteType _type;

    public String getUpdatedDateFormatted()
    {
        return _updatedDateFormatted;
    }

    public PersonalNotesInfo(PersonalNoteType type, List<String> personalNoteList)
    {
        _personalNoteList = personalNoteList;
        _type = type;
    }

    public void setNotes(List<String> personalNoteList)
    {
        _personalNoteList = personalNoteList;
    }

    public List<String> getNotes()
    {
        return _personalNoteList;
    }
}
