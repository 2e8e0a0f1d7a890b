// The server's answer to a book request: the book's contents.
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class GetBookResponse {
    @SerializedName("Book")
    private EducationElementList book;

    public EducationElementList getBook() {
        return book;
    }
}
