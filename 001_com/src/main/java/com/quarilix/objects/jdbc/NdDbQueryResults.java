/*
 * Collects RowData records in the order package code adds them, together with a flag telling
 * whether the record set is complete. Outside the package the records and the flag can only be
 * read.
 */
package com.quarilix.objects.jdbc;

import java.util.Vector;

public class NdDbQueryResults {

    private int recordCount;
    private Vector records = new Vector();
    private boolean complete = false;

    /**
     * Creates new QueryResults
     */
    NdDbQueryResults() {
    }

    void addRecord(RowData record) {
        records.addElement(record);
    }

    void setComplete(boolean isComplete) {
        complete = isComplete;
    }

    public int getNumRecords() {
        return records.size();
    }

    /**
     * n must lie between 0 and getNumRecords() - 1, otherwise Vector.elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public RowData getNthRecord(int n) {
        return (RowData) records.elementAt(n);
    }

    public boolean isComplete() {
        return complete;
    }

}
