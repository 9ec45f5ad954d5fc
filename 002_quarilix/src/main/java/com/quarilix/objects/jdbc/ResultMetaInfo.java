/*
 * Column descriptions for a result. allocate sizes three parallel arrays for names, types and
 * sizes, setColumn fills one index of each, and the getters read them back by the same zero-based
 * index.
 */
package com.quarilix.objects.jdbc;

public class ResultMetaInfo {

    private int columnCount;
    private String[] columnNames;
    private int[] columnTypes;
    private int[] columnSizes;

    ResultMetaInfo() {
        this.columnCount = 0;
        this.columnNames = null;
        this.columnSizes = null;
        this.columnTypes = null;
    }

    void allocate(int count) {
        columnCount = count;
        // A count of zero or less leaves the arrays null, while getColumnCount still reports the
        // count that was passed in, such as -1.
        if (count > 0) {
            columnNames = new String[count];
            columnSizes = new int[count];
            columnTypes = new int[count];
        }
        else {
            columnNames = null;
            columnSizes = null;
            columnTypes = null;
        }
    }

    /**
     * allocate must run first; after allocate(3) the valid indexes are 0 to 2.
     */
    void setColumn(int index, String name, int type, int size) {

        columnNames[index] = name;
        columnTypes[index] = type;
        columnSizes[index] = size;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getColumnName(int index) {
        return columnNames[index];
    }

    public synchronized int getColumnType(int index) {
        return columnTypes[index];
    }

    public synchronized int getColumnSize(int index) {
        return columnSizes[index];
    }

} /* ends ResultMetaInfo */
