/*
 * Records one change found by LcsDiff2: a removal holds the index of the dropped element in the
 * first array, and an insertion also holds the index in the second array of the element to insert.
 */
package com.quarilix.util;

public class DiffChunk {

    /*package*/
    DiffChunk(int start) {
        this.kind = -1;
        this.start = start;
    }

    /*package*/
    DiffChunk(int start, int otherStart) {
        this.kind = 1;
        this.start = start;
        this.otherStart = otherStart;
    }

    public boolean isAdded() {
        return kind == 1;
    }

    public boolean isRemoved() {
        return kind == -1;
    }

    public int getStart() {
        return start;
    }

    public int getOtherStart() {
        assert kind == 1; // Only added chunks
        return otherStart;
    }

    private int kind;
    private int start;
    private int otherStart;
}
