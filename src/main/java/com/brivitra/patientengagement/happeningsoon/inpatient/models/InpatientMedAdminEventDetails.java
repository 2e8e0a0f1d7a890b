// A medication administration on the schedule, as far as its section headers read it: its medicines come in linked
// groups, each headed by the name of its kind.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InpatientMedAdminEventDetails {

    public static class LinkedMedicationsGroup {
        @SerializedName("GroupType")
        private GroupType _groupType;
        @SerializedName("Medications")
        private List<Object> _medications;

        public GroupType getGroupType() {
            return _groupType;
        }

        public List<Object> getMedications() {
            return _medications;
        }
    }

    public static class GroupType {
        @SerializedName("Name")
        private String _name;

        public String getName(Context context) {
            return _name;
        }
    }
}
