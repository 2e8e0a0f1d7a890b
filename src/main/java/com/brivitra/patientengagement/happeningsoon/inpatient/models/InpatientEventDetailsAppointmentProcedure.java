// A procedure listed in an event's details, which may link to education about it (by its education id).
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

public class InpatientEventDetailsAppointmentProcedure implements IInlineEducationSource {
    @SerializedName("Name")
    private String _name;
    @SerializedName("EducationID")
    private String _educationId;

    public String getName() {
        return _name;
    }

    /** @return whether the procedure links to education */
    public boolean hasLink() {
        return hasInlineEducation();
    }

    /** A procedure's education is found by its id; it has no education type of its own. */
    @Override
    public InlineEducationContextProvider.InlineEducationType getEducationType() {
        return null;
    }

    @Override
    public String getEducationId() {
        return _educationId;
    }

    @Override
    public boolean isEducationAvailable() {
        return !StringUtils.isBlank(_educationId);
    }
}
