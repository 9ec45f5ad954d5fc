package com.quarilix.objects.jdbc;

/**
 * A factory for column specifications to apply to a map class. An application
 * should use a subclass which provides a factory method which constructs the
 * necessary subclass instance.
 */
public class ColumnSpec {
    /**
     * Constructs a ColumnSpec instance. This is not normally called by an
     * application.
     *
     * @param columnName column name
     * @param position   zero-relative position within a row of the column
     * @param length     display length used if the mapping configuration wizard
     *                   creates a server-side table based on this column spec.
     */
    public ColumnSpec(String columnName, int position, int length) {
        // Values are stored without checks; position is meant to be zero-relative and length is
        // only a display or storage hint.
        this.columnName = columnName;
        this.position = position;
        this.length = length;
    }

    /**
     * Returns the column name for this column spec.
     *
     * @return the column name.
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Returns the zero-relative column position for this column spec.
     *
     * @return the column position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the default display/storage length for this column.
     *
     * @return the column length.
     */
    public int getLength() {
        return length;
    }

    private String columnName;
    private int position;
    private int length;
}
