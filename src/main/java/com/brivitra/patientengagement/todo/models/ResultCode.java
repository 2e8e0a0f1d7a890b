// How a to-do screen ended when it hands its result back (TaskActionListener.onTaskResult).
package com.brivitra.patientengagement.todo.models;

public enum ResultCode {
    OK,
    CANCEL
}
