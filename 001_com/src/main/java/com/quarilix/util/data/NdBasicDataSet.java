package com.quarilix.util.data;

import com.quarilix.util.NdArray;

public abstract class NdBasicDataSet implements NdDataSet {

	private String name;
	private NdArray records;
	
	public NdBasicDataSet(String name) {
		this.name = name;
		this.records = new NdArray();
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * The number of records contained in the data set.
	 */
	@Override
	public int getRecordCount() {
		return this.records.count();
	}
	/**
	 * Retrieves the record at the specified index.
	 */
	@Override
	public NdRecord getRecord(int index) {
		return (NdRecord)this.records.get(index);
	}

	/**
	 * Adds the record to the data set.
	 */
	@Override
	public void addRecord(NdRecord record) {
		this.records.add(record);
	}
	
	/**
	 * Removes the specified record from the data set
	 * and returns whether or not the removal was successful.
	 * This is a potentially expensive operation because the record
	 * is looked up first.
	 */
	@Override
	public boolean removeRecord(NdRecord record) {
		
		int index = this.records.lookup(record);
		if (index >= 0) {
			return removeRecord(index);
		}
		return false;
	}
	
	/**
	 * Removes the record from the data set at the specified
	 * index.
	 */
	@Override
	public boolean removeRecord(int index) {
		return this.records.del(index);
	}
	
	/**
	 * Retrieves an NdRecord[] array of size arrayLength from the NdArray list.
	 * The records from startIndex on are stored from index 0; elements past
	 * the last record stay null.
	 */
	@Override
	public NdRecord[] getRecords(int startIndex, int arrayLength) {

		NdRecord[] returningArray = new NdRecord[arrayLength];
		
		for (int i = 0; i < arrayLength; i++) {
			returningArray[i] = (NdRecord)this.records.get(startIndex + i);
		}
		return returningArray;
	}
	
	@Override
	public void addRecords(NdRecord[] records) {
		for (int i = 0; i < records.length; i++) {
			this.records.add(records[i]);
		}
	}
}
