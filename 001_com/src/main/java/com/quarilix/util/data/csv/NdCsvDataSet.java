package com.quarilix.util.data.csv;

import com.quarilix.util.data.NdDataSet;

/**
 * A record data set. This type of data set can be used to read records
 * from a source that has named headers.
 */
public interface NdCsvDataSet extends NdDataSet {

	/**
	 * Retrieves the headers.
	 * 
	 * @return The names of the headers.
	 */
	public String[] getHeaders();
	
	/**
	 * Checks whether the data set has a column with the given header.
	 * 
	 * @param columnHeader The name of the header to check.
	 * 
	 * @return Returns whether or not one of the headers equals the given name.
	 */
	public boolean hasColumnHeader(String columnHeader);
}
