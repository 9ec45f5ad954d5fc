package com.quarilix.objects.jdbc;

/**
 * A column specification used by the application to create a map class
 * for an existing server-side table.
 *
 * @see NdDbServer#createMapClass(String , MapClassKeyColumns , SimpleColumnSpec[])
 */
public class SimpleColumnSpec extends ColumnSpec {
    /**
     * Constructs a ColumnSpec instance.
     *
     * @param columnName column name
     * @param position   zero-relative position within a row of the column
     * @param length     display length used if the mapping configuration wizard
     *                   creates a server-side table based on this column spec.
     * @see NdDbServer#createMapClass(String , MapClassKeyColumns , SimpleColumnSpec[])
     */
    public SimpleColumnSpec(String columnName, int position, int length) {
        super(columnName, position, length);
    }
}
