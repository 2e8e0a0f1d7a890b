/*
 * Single-method callback that hands back a task action's request type, result code and result
 * Intent.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.RequestType;
import com.brivitra.patientengagement.todo.models.ResultCode;

public interface TaskActionListener {
    void onTaskResult(RequestType requestType, ResultCode resultCode, Intent data);
}
