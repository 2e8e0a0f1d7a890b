// One action of a to-do change (tasks added, message sent), typed by the server's ChangeActionType.
package com.brivitra.patientengagement.todo.models;

/**
 * Base of the action kinds; subclasses set the type through the constructor or the protected
 * field.
 */
public abstract class ChangeAction {

    /**
     * Numeric codes of the action kinds, as the server sends them.
     */
    public enum ChangeActionType {
        UNKNOWN(0),
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2);

        private final int value;

        ChangeActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; a code with no match, such as 5, gives UNKNOWN.
         */
        public static ChangeActionType fromInt(int value) {
            for (ChangeActionType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    protected ChangeActionType changeActionType;

    /**
     * Leaves the type null until a subclass sets the protected field.
     */
    public ChangeAction() {
    }

    public ChangeAction(ChangeActionType type) {
        changeActionType = type;
    }

    public ChangeActionType getChangeActionType() {
        return changeActionType;
    }
}
