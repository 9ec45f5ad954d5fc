package com.quarilix.util;

/**
 * A simple data structure used for storing rows of information.
 *
 */

public class ObjectGrid {
    /**
     * This method is implemented to support the creation of 2D arrays of types inherited from Object.  Subclasses may
     * override it to create arrays of a more specific element type.
     *
     * @param rowCount number of rows in new array.
     * @param colCount number of columns in new array.
     * @return new array with area to store rowCount<b>x</b>colCount elements.
     */
    protected Object[][] createArray(int rowCount, int colCount) {
        // Every array here is made through this factory, so a subclass's element type is kept
        // across inserts and removals.
        return new Object[rowCount][colCount];
    }

    /**
     * The defaultValue is used when new entries of the array are created through the insert methods.
     *
     * @return null by default.
     */
    protected Object defaultValue() {
        return null;
    }

    /**
     * Creates a ObjectGrid using the specified Object[][] as a its underlying container for objects.
     *
     * @param data - the specified data for storing objects in the form of 2D array.
     */
    public ObjectGrid(final Object[][] data) {
        // Goes through setData so that the column count is taken from the first row.
        this.setData(data);
    }

    /**
     * Create an ObjectGrid with the specified number of rows and columns.
     *
     * @param rowCount number of rows in array.
     * @param colCount number of columns in array.
     */
    public ObjectGrid(final int rowCount, final int colCount) {
        // Unlike the array constructor, this records colCount even when rowCount is 0, so columns
        // can exist with no rows.
        this.data = this.createArray(rowCount, colCount);
        this.columnCount = colCount;
    }

    /**
     * Create an ObjectGrid with 0 columns and 0 rows.
     */
    public ObjectGrid() {
        this(0, 0);
    }

    /**
     * Returns a reference to the 2D array of objects in this ObjectGrid instance.
     * <p/>
     * (Cached) Although the array is exposed you need to be wary of column lengths. Bad things can happen if a column
     * isn't a constant length!
     */
    public Object[][] getData() {
        return data;
    }

    /**
     * Set the data and size of this ObjectGrid to the specified array.
     *
     * @param data - the specified new array.
     */
    public synchronized void setData(final Object[][] data) {
        this.data = data;
        // A null, empty or first-row-null array gives 0 columns. Only row 0 is measured, so ragged
        // rows are not detected.
        if (this.data != null && this.data.length != 0 && this.data[0] != null) {
            columnCount = this.data[0].length;
        } else {
            columnCount = 0;
        }
    }

    /**
     * Set the value at the specified row and column.  <b>Zero</b>-based indexing is implied.
     *
     * @param row   - the specified row number.
     * @param col   - the specified col number.
     * @param value - the specified value for the item.
     */
    public void setValue(int row, int col, Object value) {
        // Not synchronized and not checked; out-of-range indexes throw
        // ArrayIndexOutOfBoundsException.
        data[row][col] = value;
    }

    /**
     * Get the value of the specified row and column.  <b>Zero</b>-based indexing is implied.
     *
     * @param row - the specified row number.
     * @param col - the specified col number.
     * @return the value of the item at the specified row and column.
     */
    public Object getValue(int row, int col) {
        return data[row][col];
    }

    /**
     * Number of rows in this array.
     *
     * @return - If the associated array is null then zero is returned. Otherwise the number of rows in this array is
     *         returned.
     */
    public int getRowCount() {
        // A grid made from a null array reports 0 rows. The insert and remove methods would still
        // fail on it.
        return data != null ? data.length : 0;
    }

    /**
     * Number of columns in this ObjectGrid.
     *
     * @return - The cached number of columns is returned.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Test if row and column are valid indexes.
     * <p/>
     * This method does no synchronization. It is possible for the array reference to be changed by another thread after
     * the test.  This could cause an AIOOE exception to be thrown.
     *
     * @param row - the specified row number.
     * @param col - the specified col number.
     * @return true if the specified row and column are valid; false otherwise
     */
    public boolean isValidIndex(int row, int col) {
        return (data != null) && (data.length > 0) &&
                (row >= 0) && (row < data.length) && (data[row] != null) &&
                (col >= 0) && (col < data[row].length);
    }


    /**
     * Remove a range of rows from this Object Grid.
     * <p/>
     * Items in the removed rows remain intact.  It is up to the caller to do any cleanup of removed values.
     *
     * @param start - the first row at which to remove rows of the array.
     * @param count - the number of rows to remove.
     */
    public synchronized void removeRows(final int start, final int count) {
        // Copy the rows before and after the removed range into a new array.
        final int newRows = this.data.length - count;
        final Object newData[][] = this.createArray(newRows, this.columnCount);
        System.arraycopy(data, 0, newData, 0, start);
        // Copies the tail rows down over the gap. For example, 10 rows with start 2 and count 3
        // give 7 rows and copy rows 5..9 to 2..6. The new row arrays made by createArray are
        // replaced by the old row references.
        System.arraycopy(data, start + count, newData, start, newRows - start); // if this is start to end, then length is 0
        data = newData;
    }

    /**
     * Remove a range of columns from this Object Grid.
     * <p/>
     * Items in the removed columns remain intact.  It is up to the caller to do any cleanup of removed values.
     *
     * @param start - the first column at which to remove columns of the array.
     * @param count - the number of columns to remove.
     */
    public synchronized void removeColumns(final int start, final int count) {
        int row, newCol, rowCount;
        final Object newRow[][];

        rowCount = data.length;
        // The count is clamped at 0, but start plus count past the column count still makes
        // arraycopy throw.
        newCol = columnCount - count;
        if (newCol < 0) {
            newCol = 0;
        }
        columnCount = newCol;
        newRow = this.createArray(rowCount, newCol);

        for (row = 0; row < rowCount; row++) {
            System.arraycopy(data[row], 0, newRow[row], 0, start);
            // For example, 6 columns with start 1 and count 2 give 4 columns: columns 3..5 move to
            // 1..3.
            System.arraycopy(data[row], start + count, newRow[row], start, newCol - start);
        }
        data = newRow;
    }

    /**
     * Insert a range of rows to the this ObjectGrid.
     * <p/>
     * The new rows are inserted at the start'th row and filled with defaultValue() if it is not null.
     *
     * @param start - the row at which to insert empty spaces.
     * @param count - the number of empty spaces to insert.
     */
    public synchronized void insertRows(final int start, final int count) {
        final int rows = data.length;
        final int newRows = rows + count;

        // Newly inserted rows keep the fresh arrays from createArray; shifted rows reuse the old
        // row objects.
        final Object newData[][] = this.createArray(newRows, this.columnCount);
        System.arraycopy(data, 0, newData, 0, start);
        System.arraycopy(data, start, newData, start + count, rows - start);
        // defaultValue() is called for each cell, so a subclass can return a new object each time.
        if (defaultValue() != null) {
            for (int i = start; i < start + count; i++) {
                Object[] curRow = newData[i];
                for (int j = 0; j < curRow.length; j++) {
                    curRow[j] = defaultValue();
                }
            }
        }

        data = newData;
    }

    /**
     * Insert a range of columns to the this ObjectGrid.
     * <p/>
     * The new columns are inserted at the start'th column of each row and filled with defaultValue() if it is not
     * null.
     *
     * @param start - the column at which to insert empty spaces.
     * @param count - the number of empty spaces to insert.
     */
    public synchronized void insertColumns(final int start, final int count) {
        final int rows = data.length;
        final Object[][] newData = this.createArray(rows, columnCount + count);
        for (int r = 0; r < rows; r++) {
            System.arraycopy(data[r], 0, newData[r], 0, start);
            // Shifts the right part of every row along by count. For example, 5 columns with start
            // 2 and count 1 move columns 2..4 to 3..5.
            System.arraycopy(data[r], start, newData[r], start + count, columnCount - start);

            if (defaultValue() != null) {
                for (int c = start; c < start + count; c++) {
                    newData[r][c] = defaultValue();
                }
            }
        }
        data = newData;
        // Updated only after all rows are copied, because the copy loop reads the old count.
        columnCount += count;
    }

    public void print() {
        for (int i = 0; i < data.length; i++) {
            Object curRow[] = data[i];
            for (int j = 0; j < curRow.length; j++) {
                // Null cells print as "N", one tab-separated row per line.
                String cur = ((curRow[j] == null) ? "N" : curRow[j].toString());
                System.out.print("\t" + cur);
            }
            System.out.println();
        }
    }

    private Object data[][];

    /**
     * The cached number of columns.
     */
    private int columnCount;

}
