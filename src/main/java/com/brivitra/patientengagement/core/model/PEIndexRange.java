package com.brivitra.patientengagement.core.model;

/**
 * A run of list positions: the first index and how many follow.
 */
public class PEIndexRange {

    private final int startIndex;
    private final int count;

    public PEIndexRange(int startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getCount() {
        return count;
    }

    /** The last index of the run (startIndex - 1 when it is empty). */
    public int getEndIndex() {
        return startIndex + count - 1;
    }
}
