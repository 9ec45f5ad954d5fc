package com.quarilix.objects.jdbc;

/**
 * Encapsulates a single row of data.
 * <p> Note: Read access to this class should be controlled by the containing
 * object that allocated it.
 *
 * @see NdDbQueryResults
 */
public class RowData {
    RowData() {
        // Values stay null until setValues; toString and getValue throw NullPointerException
        // before then.
        values = null;

        return;
    }

    void setValues(Object[] values) {
        // The caller's array is stored without copying, so changes made by the caller show through
        // getValues.
        this.values = values;

        return;
    }

    /**
     * Retrieves all of the values in this row.
     *
     * @return an array of the values. The values in the array are represented
     *         as Java <code>Object</code> instances. The array index is
     *         zero-relative.
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * Retrieves one value from this row.
     *
     * @param fieldIndex the index of the value to retrieve (array
     *                   subscript).
     * @return the requested return value. The value is represented as a Java
     *         <code>Object</code> instance.
     */
    public Object getValue(int fieldIndex) {
        // No bounds check: an index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return values[fieldIndex];
    }

    public synchronized String toString() {
        // The row is shown as its count then each value, for example "(2) 1 abc".
        String dumpStr = "(" + values.length + ")";
        for (int i = 0; i < values.length; i++)
            dumpStr += (" " + values[i]);

        return dumpStr;
    }

    private Object[] values = null;
}
