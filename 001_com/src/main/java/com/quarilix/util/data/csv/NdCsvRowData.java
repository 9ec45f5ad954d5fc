package com.quarilix.util.data.csv;

import com.quarilix.util.data.NdRecord;

/**
 * A single row of a records data set. Each row of data
 * containing records must contain the list of column
 * headers in the same order that the column values
 * will be retrieved.
 */
public interface NdCsvRowData extends NdRecord {

	/**
	 * Retrieves the name of all column headers.
	 * 
	 * @return The names of all column headers.
	 */
	public String[] getHeaders();
	
	/**
	 * Retrieves the value of the column with the specified name.
	 * 
	 * @param columnName The name of the column to retrieve.
	 * 
	 * @return The value of the column with the specified name.
	 */
	public String getColumnValue(String columnName);
	
	/**
	 * Retrieves the value of the column at the specified index.
	 * 
	 * @param columnIndex The column at the specified index to retrieve the value
	 * for.
	 * 
	 * @return The column value at a specific index.
	 */
	public String getColumnValue(int columnIndex);
	
	/**
	 * Retrieves the row index of the data represented by this row data.
	 * 
	 * @return The row index of the data represented by this row data.
	 */
	public int getRowIndex();
	
	/**
	 * Retrieves all the column values in the same order they were defined.
	 * 
	 * @return The all the column values in the same order they were defined.
	 */
	public String[] getColumnValues();
}
