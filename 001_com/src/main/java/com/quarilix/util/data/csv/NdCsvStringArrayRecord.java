/*
 * Holds one CSV row as a string array, tied to its data set and row index. Column names are
 * resolved against the data set's headers, and a header's position is used as the index into the
 * value array. The array is kept by reference, so writes through setColumnValue change it in
 * place.
 */
package com.quarilix.util.data.csv;

public class NdCsvStringArrayRecord implements NdCsvRowData
{
    private String[] _columnValues;
    private NdCsvDataSet _dataSet;
    private int        _rowIndex;

    /**
     * Rejects a null or empty value array with an error that names the data set and the row index.
     */
    public NdCsvStringArrayRecord(NdCsvDataSet ds, int rowIndex, String[] columnValues)
    {
        _dataSet = ds;
        
        //must have at least one column value
        if (columnValues == null || columnValues.length == 0)
            throw new IllegalArgumentException(NdStrings.formatWithTwo("InvalidRecordData", ds.getName(), String.valueOf(rowIndex)));
        
        _rowIndex = rowIndex;
        setColumnValues(columnValues);
    }

    public NdCsvStringArrayRecord(NdCsvStringArrayRecord other)
    {
        // The copy shares the same value array, so a setColumnValue call on either record shows in
        // both.
        _columnValues = other._columnValues;
        _dataSet = other._dataSet;
        _rowIndex = other._rowIndex;
    }

    public String getColumnValue(int index)
    {
        if (index < 0 || index >= _columnValues.length)
            throw new IndexOutOfBoundsException();
        
        return _columnValues[index];
    }

    /**
     * Scans the headers with equals and stops at the first match, so with duplicate headers only
     * the first is reachable by name. If no header matches, it throws IllegalArgumentException. If
     * the row has fewer values than headers, a matching header past the row's end throws
     * IndexOutOfBoundsException.
     */
    public String getColumnValue(String header)
    {
        String[] headers = getHeaders();
        for (int i = 0; i < headers.length; ++i)
            if (headers[i].equals(header))
                return getColumnValue(i);
        throw new IllegalArgumentException(NdStrings.formatOne("InvalidColName", header));
    }

    public String[] getColumnValues()
    {
        return _columnValues;
    }

    public void setColumnValues(String[] columnValues)
    {
        _columnValues = columnValues;
    }

    public void setColumnValue(String header, String value)
    {
        //find the related column index
        String[] headers = getHeaders();
        boolean wasSet = false;
        // Same first-match rule as getColumnValue(String); the wasSet flag turns "no match" into
        // IllegalArgumentException.
        for (int i = 0; i < headers.length; ++i)
            if (headers[i].equals(header))
            {
                setColumnValue(i, value);
                wasSet = true;
                break;
            }

        if (!wasSet)
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidColName", header));
    }

    public void setColumnValue(int index, String value)
    {
        if (index < 0 || index >= _columnValues.length)
            throw new IndexOutOfBoundsException();
        
        _columnValues[index] = value;
    }

    public NdCsvDataSet getDataSet()
    {
        return _dataSet;
    }

    public String getIdentifier()
    {
        // The identifier is the row index as text, so row 7 gives "7".
        return String.valueOf(_rowIndex);
    }

    public String[] getHeaders()
    {
        return _dataSet.getHeaders();
    }

    public int getRowIndex()
    {
        return _rowIndex;
    }

    public boolean hasColumnHeader(String name)
    {
        return _dataSet.hasColumnHeader(name);
    }
}
