package com.quarilix.util.data;

/**
 * Represents a single data set (or table) containing any number of records 
 */
public interface NdDataSet {

	/**
	 * Retrieves the name of the data set.
	 * 
	 * @return The name of the data set.
	 */
	public String getName();

	/**
	 * The number of records contained in the data set.
	 */
	public int getRecordCount();
	
	/**
	 * Retrieves the record at the specified index.
	 */
	public NdRecord getRecord(int index);

	/**
	 * Adds the record to the data set.
	 */
	public void addRecord(NdRecord record);
	
	/**
	 * Validates the complete data set and throws an exception
	 * if the data set is not complete or is not of the appropriate
	 * format.
	 */
	public void validateDataSet() throws NdDataSetValidationException;
	
	/**
	 * Creates a subset of the data set from start index.
	 */
	public NdDataSet createSubset(int startIndex, int maxRows) throws IllegalArgumentException;
	
	/**
	 * Removes the specified record from the data set
	 * and returns whether or not the removal was successful.
	 */
	public boolean removeRecord(NdRecord record);
	
	/**
	 * Removes the record from the data set at the specified
	 * index.
	 */
	public boolean removeRecord(int index);
	
	/**
	 * Retrieves an array of records from the index specified.
	 * 
	 * If the specified index is out of bounds the method may throw
	 * an array index out of bounds exception.
	 * @param index The index specifying the offset of the first record to be retrieved.
	 * 
	 * @param count The size of the returned array.
	 */
	public NdRecord[] getRecords(int index, int count);
	
	/**
	 * Adds an array of records to this data set.
	 * 
	 * @param records The records to be added to the data set.
	 */
	public void addRecords(NdRecord[] records);
}
