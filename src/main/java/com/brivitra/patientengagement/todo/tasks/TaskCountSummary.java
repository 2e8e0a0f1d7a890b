package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.EquivalenceCheck;

/**
 * Class that represents the summary of the tasks on a user's dashboard.
 * This object helps the page determine which layout to use.
 */
public class TaskCountSummary implements EquivalenceCheck {

    //Total # of tasks for current day listed in the dashboard timeline
    private int totalCount;
    //Total # of tasks in the dashboard tiemline for current day that
    //the user has already completed
    private int completedCount;
    //Total # of tasks currently in the timeline that the user still needs to complete
    private int remainingCount;

    /**
     * Package-private no-argument constructor; all counts stay zero, so the view shows the
     * no-tasks state.
     */
    TaskCountSummary() {}

    //Constructor takes in the total, complete & remaining counts
    public TaskCountSummary(int total, int complete, int remaining) {
        // Counts are stored as given; nothing checks that complete plus remaining equals total.
        this.totalCount = total;
        this.completedCount = complete;
        this.remainingCount = remaining;
    }

    @Override
    public boolean isEquivalentTo(EquivalenceCheck other) {
        // Any two summaries count as equivalent, whatever their counts, so a list holds at most
        // one summary identity.
        return other instanceof TaskCountSummary;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public int getTotalCount() {
        return  totalCount;
    }
}
