package com.quarilix.objects.jdbc;

/**
 * Information about the results of a query. Objects of this class do not
 * contain any data, just information about data.
 */
public class ResultMetaInfo {
    /**
     * The constructor for this class. Note that the constructor
     * itself does not allocate the arrays it will use to store results meta
     * information. That is deferred until the call to
     * <code>setColumnCount</code>.
     */
    ResultMetaInfo() {
        columnNames = null;
        columnPrecisions = null;
        columnTypes = null;

        return;
    }

    // Sets the column count and allocates the per-column arrays.
    void setColumnCount(int count) {
        // A count of zero or less leaves the arrays null, so any later setColumn or getter call
        // throws.
        columnCount = count;

        if (columnCount > 0) {
            // The arrays are replaced on each call, so any column info set earlier is lost and
            // setColumn must run afterwards.
            columnNames = new String[columnCount];
            columnPrecisions = new int[columnCount];
            columnTypes = new int[columnCount];
        } else {
            columnNames = null;
            columnPrecisions = null;
            columnTypes = null;
        }

        return;
    }

    // Sets the meta info of one column.
    void setColumn(int columnField, String columnName, int columnType, int columnPrecision) {
        // Indexes are zero-relative and must be below the count given to setColumnCount.
        columnNames[columnField] = columnName;
        columnTypes[columnField] = columnType;
        columnPrecisions[columnField] = columnPrecision;

        return;
    }

    /*
    ** BEGIN API FUNCTIONS
    */

    /**
     * Returns the number of columns of data.
     *
     * @return column count.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the name of a column.
     *
     * @param columnField the column number (array subscript).
     * @return the name of the column.
     */
    public String getColumnName(int columnField) {
        // Unlike the type and precision getters, this one is not synchronized.
        return columnNames[columnField];
    }

    /**
     * Returns the type of the column that was passed in.
     *
     * @param columnField the column number (array subscript).
     * @return the data type of the column.
     * @note See {@link NdDbResultSet}
     */
    public synchronized int getColumnType(int columnField) {
        return columnTypes[columnField];
    }

    /**
     * Returns the column's display precision.
     *
     * @param columnField the column number (array subscript)
     * @return the declared column precision.
     */
    public synchronized int getColumnPrecision(int columnField) {
        return columnPrecisions[columnField];
    }

    /**
     * Meta data for the columns of a result set.
     */
    private int columnCount = 0;
    private String[] columnNames = null;
    private int[] columnTypes = null;
    private int[] columnPrecisions = null;

    /*
    ** END API FUNCTIONS
    */
}
