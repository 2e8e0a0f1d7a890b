/*
 * Filters a task list, set through setTasks, down to questionnaire tasks whose built details hold
 * a questionnaire, and then to those of one series type. The type filter, the count and the
 * presence check each rebuild the questionnaire list, so every call runs buildDetails again on
 * each task.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for getting questionnaire tasks and tasks of certain type,for example, Anesthesia, Surgery
 */

public class QuestionnaireTaskFilter {
    private List tasks = new ArrayList();
    /**
     * Keeps the given list itself. Its elements must be Task objects, since both filters cast each
     * one.
     */
    public void setTasks(List tasks) {
        this.tasks = tasks;
    }

    /**
     * Get Questionnaire tasks from a given list of tasks
     * @return The list of questionnaire tasks
     */
    public List getQuestionnaireTasks() {
        List ret = new ArrayList();
        for (Object task : tasks) {
            // The QUESTIONNAIRE doc type alone is not enough: tasks whose details have no
            // questionnaire are dropped. This lets getTasksOfType call getQuestionnaire without a
            // null check.
            if (((Task) task).getDocType() == Task.DocType.QUESTIONNAIRE) {
                TaskDetails details = ((Task) task).buildDetails();
                if (details.getQuestionnaire() != null) {
                    ret.add(task);
                }
            }
        }
        return ret;
    }

    public List getTasksOfType(QuestionnaireSeries.SeriesType seriesType) {
        List ret = new ArrayList();
        for (Object task : getQuestionnaireTasks()) {
            if (((Task)task).buildDetails().getQuestionnaire().getSeriesType() == seriesType){
                ret.add(task);
            }
        }
        return ret;
    }

    public boolean hasTasksOfType(QuestionnaireSeries.SeriesType seriesType){
        if(countTasksOfType(seriesType) > 0){
            return true;
        } else{
            return false;
        }
    }

    public int countTasksOfType(QuestionnaireSeries.SeriesType seriesType){
        List taskList = getTasksOfType(seriesType);
        return taskList.size();
    }
}
