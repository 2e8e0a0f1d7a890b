/*
 * Holds one person's preferences as the server sends them (account ID, color index, display name),
 * mapped by Gson. The static applyPreferenceUpdates merges such a list into local
 * PersonalPreferences. People are matched by identifier through a map, and the method returns
 * whether any nickname or color actually changed.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.TextHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UpdatedPreferences {
    @SerializedName("AccountID")
    private String _accountID;

    @SerializedName("ColorIndex")
    private Integer _colorIndex;

    @SerializedName("DisplayName")
    private String _displayName;

    /**
     * Returns false when either list is null or empty. Entries without a matching person are
     * skipped.
     */
    public static boolean applyPreferenceUpdates(Context context, List<UpdatedPreferences> preferenceList, List<IPEPerson> personList) {
        if(personList != null && !personList.isEmpty() && preferenceList != null && !preferenceList.isEmpty()){
            Map<String, IPEPerson> people = new HashMap<>();
            for(IPEPerson person : personList) {
                // When two people share an identifier, the later one replaces the earlier in the
                // map.
                people.put(person.getIdentifier(), person);
            }

            boolean updated = false;

            for(UpdatedPreferences preference : preferenceList){
                if(TextHelper.isEmpty(preference.getAccountId()) || !people.containsKey(preference.getAccountId())) {
                    continue;
                }

                IPEPerson person = people.get(preference.getAccountId());
                if (person == null) {
                    continue;
                }

                PersonalPreferences currentPreference = new PersonalPreferences(context, person);
                // HTML is stripped before the comparison; an empty result leaves the nickname
                // unchanged.
                String nickname = StringUtils.stripHtml(preference.getDisplayName());
                //check to see that the proposed nickname is not the same as the current nickname
                if(!TextHelper.isEmpty(nickname) && !nickname.equals(person.getNickname())) {
                    currentPreference.setUpdatedNickname(nickname);
                    updated = true;
                }
                //check to see that the proposed color index is not the same as the current color index
                if(preference.getColorIndex() != null && !Objects.equals(preference.getColorIndex(), person.getColor(context))) {
                    currentPreference.setUpdatedColorIndex(preference.getColorIndex());
                    updated = true;
                }
                // save runs for every matched entry, even when neither value changed.
                currentPreference.save();
            }

            return updated;
        }
        return false;
    }

    public String getAccountId(){
        return _accountID;
    }

    public Integer getColorIndex(){
        return _colorIndex;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
