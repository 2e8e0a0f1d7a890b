package com.brivitra.patientengagement.core.inlineeducation;

/**
 * A health record item that can link to patient education. Implementers override either form
 * of the availability check; the others forward to it.
 */
public interface IInlineEducationSource {

    InlineEducationContextProvider.InlineEducationType getEducationType();

    String getEducationId();

    /** The item's name, sent when there is no id to look the education up by. */
    default String getEducationName() {
        return "";
    }

    default boolean isEducationAvailable() {
        return InlineEducationContextProvider.getInstance().isEducationTypeEnabled(getEducationType());
    }

    default boolean canShowEducation() {
        return isEducationAvailable();
    }

    default boolean hasInlineEducation() {
        return canShowEducation();
    }
}
