package com.quarilix.util.data;

import java.io.InputStream;

/**
 * Reads the data from an input stream and creates an in-memory data set.
 */
public interface NdDataSetParser {

	/**
	 * Parses the data from the input stream and creates an in-memory
	 * data set.
	 * 
	 * @param inputStream the input stream for parsing the data.
	 * 
	 * @return an in-memory data set.
	 */
	public NdDataSet parse(InputStream inputStream) throws NdDataSetParserException;
}
