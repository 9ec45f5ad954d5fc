package com.quarilix.util.data.csv;

import com.quarilix.util.data.NdBasicDataSet;

/**
 * A record data set. This type of data set can be used to read records
 * from a source that has named headers.
 */
public abstract class NdAbstractCsvDataSet extends NdBasicDataSet implements NdCsvDataSet {
	
	private String[] headers;
	
	public NdAbstractCsvDataSet(String name, String[] headers) {
		super(name);
		this.headers = headers;
	}
	
	/**
	 * Retrieves the headers.
	 * 
	 * @return The names of the headers.
	 */
	@Override
	public String[] getHeaders() {
		// Returns the stored array itself, so changes made by the caller show up in this data set.
		return this.headers;
	}
	
	protected void setHeaders(String[] headers) {
		this.headers = headers;
	}
	
	@Override
	public boolean hasColumnHeader(String header) {
		
		boolean hasColumnHeader = false;
		// Matching is exact and case-sensitive; a null headers array or a null entry throws
		// NullPointerException.
		for (int i = 0; i < this.headers.length; i++) {
			if (this.headers[i].equals(header)) {
				hasColumnHeader = true;
				break;
			}
		}
		return hasColumnHeader;
	}
}
