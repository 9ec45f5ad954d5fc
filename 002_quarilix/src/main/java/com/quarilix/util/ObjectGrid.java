package com.quarilix.util;

/**
 * <p>
 * Represents a grid (two-dimensional array) of Objects.
 * </p>
 */
public class ObjectGrid {
    
    /**
     * <p>Create an array of arrays with the specified size.</p>
     * 
     * @param rowCount int count of rows used to determine the outer array size
     * @param columnCount int count of columns used to determine the inner array size
     * 
     * @return Object[][] array with the specified size
     */
    protected Object[][] createArray(int rowCount, int columnCount) {
        // Every resize goes through here, so an override governs the arrays of every result grid.
        return new Object[rowCount][columnCount];
    }

    /**
     * <p>When inserting cells in a row or column (insertRows, insertColumns)
     * this method is called to get a default value to set to the new cells.</p>
     * 
     * <p>Return <code>null</code> to not set the default value.</p>
     * 
     * @return Object default value, null to not set
     */
    protected Object getDefaultValue() {
        // Insert methods call this once as a check, then again for each new cell. A subclass can
        // therefore hand out a separate object per cell.
        return null;
    }

    private Object[][] cells;
    /**
     * Kept apart from the arrays. It is taken from the first row in setData and used as the width
     * of every array created on resize.
     */
    private int columnCount;

    /**
     * <p>
     * Constructs a ObjectGrid
     * </p>
     */
    public ObjectGrid(Object[][] initialCells) {
        setData(initialCells);
    }

    public ObjectGrid(int rowCount, int columnCount) {
        // Negative counts make array creation throw NegativeArraySizeException.
        cells = createArray(rowCount, columnCount);
        this.columnCount = columnCount;
    }

    /**
     * <p>
     * Constructs a new ObjectGrid
     * </p>
     */
    public ObjectGrid() {
        this(0, 0);
    }

    public Object[][] getData() {
        // Returns the live array, so changes made through it show in the grid.
        return cells;
    }

    public synchronized void setData(Object[][] initialCells) {
        cells = initialCells;
        // A null or empty grid, or a null first row, gives zero columns. Other rows are not
        // checked against the first row's length.
        if (cells == null || cells.length == 0 || cells[0] == null) {
            this.columnCount = 0;
        } else {
            this.columnCount = cells[0].length;
        }
    }

    /**
     * <p>
     * Assigns a new value to the object
     * </p>
     * 
     * @param row row number to assign
     * @param column column number to assign
     * @param value new value
     */
    public void setValue(int row, int column, Object value) {
        this.cells[row][column] = value;
    }

    /**
     * <p>
     * Reads a value from the object
     * </p>
     * 
     * @param row row number to read
     * @param column column number to read
     * @return Object value
     */
    public Object getValue(int row, int column) {
        return this.cells[row][column];
    }

    /**
     * <p>
     * Returns the number of rows in the object
     * </p>
     * 
     * @return int row count
     */
    public int getRowCount() {
        return cells != null ? cells.length : 0;
    }

    /**
     * <p>
     * Returns the number of columns in the object
     * </p>
     * 
     * @return int column count
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * <p>
     * Returns true if the given row and column are valid (within a non null
     * row), false otherwise.
     * </p>
     * 
     * @param row int index of row in the array
     * @param column int index of column in the array
     */
    public boolean isInBounds(int row, int column) {
        // Checks the actual row's length, not columnCount, so rows of differing length are judged
        // one by one.
        return ((cells != null)
                        && (cells.length > 0)
                        && (row >= 0)
                        && (row < cells.length)
                        && (cells[row] != null)
                        && (column >= 0) 
                        && (column < cells[row].length));
    }

    /**
     * <p>
     * Removes one or more rows from the specified starting position
     * </p>
     * 
     * @param start int index of the first row to be removed
     * @param count int count of rows to be removed
     */
    public synchronized void removeRows(int start, int count) {
        final int resultantNumberOfRows = cells.length - count;
        // Example: 5 rows, start 1, count 2 gives 3 rows. Row 0 is kept, and rows 3 and 4 move to
        // 1 and 2. Row arrays move by reference and replace those createArray made.
        Object[][] out = createArray(resultantNumberOfRows, columnCount);

        System.arraycopy(cells, 0, out, 0, start);
        System.arraycopy(cells, start + count, out, start, resultantNumberOfRows - start);

        cells = out;
    }

    /**
     * <p>
     * Removes one or more columns from the specified starting position
     * </p>
     * 
     * @param start int index of the first column to be removed
     * @param count int count of colums to be removed
     */
    public synchronized void removeColumns(int start, int count) {
        final int rowCount = cells.length;
        // Updated before copying because the tail length uses the new width. Example: 5 columns,
        // start 1, count 2 gives 3. Column 0 is kept, and columns 3 and 4 go to 1 and 2.
        columnCount = columnCount - count;
        if (columnCount < 0) {
            columnCount = 0;
        }

        Object[][] out = createArray(rowCount, columnCount);

        for (int i = 0; i < rowCount; i++) {
            System.arraycopy(cells[i], 0, out[i], 0, start);
            System.arraycopy(cells[i], start + count, out[i], start, columnCount - start);
        }

        cells = out;
    }

    /**
     * <p>
     * Inserts empty rows at the specified position
     * </p>
     * 
     * @param index int index at which the new rows will be added
     * @param count int number of rows to be added
     */
    public synchronized void insertRows(int index, int count) {
        final int rowCount = cells.length;
        // Example: 3 rows, index 1, count 2 gives 5. Row 0 stays, rows 1 and 2 move to 3 and 4,
        // and the new rows 1 and 2 are the fresh arrays from createArray.
        Object[][] out = createArray(rowCount + count, columnCount);

        System.arraycopy(cells, 0, out, 0, index);
        System.arraycopy(cells, index, out, index + count, rowCount - index);
        
        // Only the new rows are filled; moved rows keep their values.
        if (getDefaultValue() != null) {
            for (int i = index; i < index + count; i++) {
                Object[] row = out[i];
                for (int j = 0; j < row.length; j++) {
                    row[j] = getDefaultValue();
                }
            }
        }

        cells = out;
    }

    /**
     * <p>
     * Inserts empty columns at the specified position
     * </p>
     * 
     * @param index int new index at which new columns are to be added
     * @param count int new count of columns to be added
     */
    public synchronized void insertColumns(int index, int count) {
        final int rowCount = cells.length;
        Object[][] out = createArray(rowCount, columnCount + count);

        for (int i = 0; i < rowCount; i++) {
            System.arraycopy(cells[i], 0, out[i], 0, index);
            // The tail length uses the old columnCount, which is why the field is only increased
            // after the loop.
            System.arraycopy(cells[i], index, out[i], index + count, columnCount - index);
            
            if (getDefaultValue() != null) {
                for (int j = index; j < index + count; j++) {
                    out[i][j] = getDefaultValue();
                }
            }
        }

        cells = out;
        columnCount += count;
    }

    public void print() {
        for (int i = 0; i < cells.length; i++) {
            Object[] row = cells[i];
            for (int j = 0; j < row.length; j++) {
                // Null cells print as "N". Each row is walked by its own length.
                String s = (row[j] == null) ? "N" : row[j].toString();
                System.out.print("\t" + s);
            }
            System.out.println();
        }
    }

}
