/*
 * Wraps the per-task-type progress list returned by the progress service and looks entries up by
 * document type.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetProgressServiceResponse {
    @SerializedName("ProgressList")
    private List<TaskTypeProgress> _progressList;

    public GetProgressServiceResponse() {
        _progressList = new ArrayList<>();
    }

    /**
     * Scans in order and returns the first entry whose content type matches. When none matches,
     * including for an empty list, it returns a new TaskTypeProgress for that type, so callers get
     * an object rather than null.
     */
    public TaskTypeProgress getProgressFor(Task.DocType type) {
        for (int i = 0; i < _progressList.size(); i++) {
            if (_progressList.get(i).getContentType() == type) {
                return _progressList.get(i);
            }
        }

        return new TaskTypeProgress(type);
    }

    public List getProgressList() {
        return _progressList;
    }
}
