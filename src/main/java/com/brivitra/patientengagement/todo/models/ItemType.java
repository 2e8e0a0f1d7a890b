// The kinds of to-do items the get-to-do request can ask for, by the number the server knows them by.
package com.brivitra.patientengagement.todo.models;

public enum ItemType {
    APPOINTMENT(1),
    HEALTHADVISORY(2),
    UPCOMINGORDERS(3),
    TASKS(4);

    private final int _value;

    ItemType(int value) {
        _value = value;
    }

    public int getIntegerValue() {
        return _value;
    }
}
