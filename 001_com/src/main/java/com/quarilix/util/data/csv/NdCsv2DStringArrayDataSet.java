/*
 * Holds CSV data in memory as a header array plus one NdCsvStringArrayRecord per data row, and
 * writes it back out as delimited text. Rows enter through the 2D-array constructor or
 * addRecord(String[]), which wraps each row with its position at insertion. validateDataSet checks
 * each row's width against the headers. toCsvByteArray runs the headers and then every record
 * through newDelimitedStringFromStringArray, which quotes, escapes and optionally formula-guards
 * each cell.
 */
package com.quarilix.util.data.csv;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.data.NdDataSet;
import com.quarilix.util.data.NdDataSetValidationException;
import com.quarilix.util.data.NdRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NdCsv2DStringArrayDataSet extends NdAbstractCsvDataSet {

	private String fileName;
	
	public NdCsv2DStringArrayDataSet(String[][] array, String name) {
		// Headers start as null and are then taken from the first row, so a one-row array yields
		// headers and no records; a null or zero-length array throws instead.
		super(name, null);
		if (array != null && array.length != 0) {
			setHeaders(array[0]);
			for (int i = 1; i < array.length; i++) {
				addRecord(array[i]);
			}
		} else {
			throw new IllegalArgumentException(NdStrings.get("InvalidDataSet"));
		}
	}
	
	protected NdCsv2DStringArrayDataSet(String name, String[] headers, NdRecord[] records) {
		super(name, headers);
		addRecords(records);
	}
	
	public NdCsv2DStringArrayDataSet(String name, String[] headers) {
		super(name, headers);
	}
	
	@Override
	public NdDataSet createSubset(int startIndex, int maxRows) throws IllegalArgumentException {
		// The subset reuses this data set's name, headers array and record objects rather than
		// copying them.
		return new NdCsv2DStringArrayDataSet(getName(), getHeaders(), getRecords(startIndex, maxRows));
	}
	
	/**
	 * Ensures that every record has column values and that the number
	 * of column values matches the number of headers.
	 */
	@Override
	public void validateDataSet() throws NdDataSetValidationException {
		
		// Headers must be set before validation; their count is the width every row must match.
		int colCount = getHeaders().length;
		
		for (int i = 0; i < getRecordCount(); i++) {
			String[] colValues = ((NdCsvStringArrayRecord)getRecord(i)).getColumnValues();
			if (colValues == null || colValues.length == 0) {
				// Row numbers in messages are 1-based, so the first record is reported as row 1.
				throw new NdDataSetValidationException(NdStrings.formatWithTwo("NoDataInRow", String.valueOf(i+1), getName()));
			}
			else if (colValues.length != colCount) {
				// For example, a 3-header set whose second record has 2 values fails here with row
				// 2, 2 and 3.
				throw new NdDataSetValidationException(NdStrings.formatThree("IncorrectColCountInRow", String.valueOf(i+1), String.valueOf(colValues.length), String.valueOf(colCount)));
			}
		}
	}
	
	public String[][] to2DArray() {
		String[][] safeArray = new String[getRecordCount()+1][];
		safeArray[0] = getHeaders();
		for (int i = 0; i < safeArray.length; i++) {
			NdCsvStringArrayRecord record = (NdCsvStringArrayRecord)getRecord(i);
			if (record != null) {
				safeArray[i+1] = record.getColumnValues();
			}
		}
		return safeArray;
	}
	
	/**
	 * Pads the text with a leading space when it begins with an equals sign,
	 * plus sign, hyphen, or at sign, so that spreadsheet programs do not
	 * interpret the cell as a formula.
	 * <p>
	 * Example of such a formula:<br>
	 * <code>=5+"hello"</code><br>
	 * </p>
	 * 
	 * @param text The text to be parsed.
	 * @return The text with the formula escaped.
	 */
	public static String getFormulaCharsEscaped(String text) {
		// Only the first character matters: "=SUM(A1)" becomes " =SUM(A1)", while "a=b" and an
		// empty string come back unchanged.
		return text.startsWith("=")
		    || text.startsWith("+")
		    || text.startsWith("-")
		    || text.startsWith("@") ? " " + text : text;
	}

	public static String newDelimitedStringFromStringArray(
		String[] columns, String delimiter, String charSet, boolean escapeFormulaChars) {
		
		// Every cell is encoded with charSet into one byte buffer and decoded back with the same
		// charset, so an unsupported charSet name throws and is rethrown wrapped.
		ByteArrayOutputStream byteWriter = new ByteArrayOutputStream();

		try {
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] != null) {
					// Branch order matters: a cell containing a double quote is quoted with its
					// quotes doubled, which also covers any newline or delimiter it holds, so
					// later branches only see quote-free text.
					if (columns[i].indexOf('"') >= 0) {
						String text = columns[i];
						if (escapeFormulaChars) {
							text = NdCsv2DStringArrayDataSet.getFormulaCharsEscaped(text);
						}
						StringBuffer buffer =
							NdCsv2DStringArrayDataSet.escapeDoubleQuotes(text, true);
						String value = buffer.toString();
						byteWriter.write(value.getBytes(charSet));
					}
					else if (columns[i].indexOf('\n') >= 0 || columns[i].indexOf('\r') >= 0
						|| columns[i].startsWith(" ") || columns[i].endsWith(" ")) {
						// Leading or trailing spaces force quotes so they survive readers that
						// trim unquoted values; NdCsvParser with trim set returns quoted values
						// untouched.
						String text = columns[i];
						if (escapeFormulaChars) {
							text = NdCsv2DStringArrayDataSet.getFormulaCharsEscaped(text);
						}
						byteWriter.write("\"".getBytes());
						byteWriter.write(text.getBytes(charSet));
						byteWriter.write("\"".getBytes());
					}
					else if (columns[i].indexOf(delimiter) >= 0) {
						// A delimiter inside the cell forces quotes; indexOf takes a String, so
						// multi-character delimiters work too.
						String text = columns[i];
						if (escapeFormulaChars) {
							text = NdCsv2DStringArrayDataSet.getFormulaCharsEscaped(text);
						}
						byteWriter.write("\"".getBytes());
						byteWriter.write(text.getBytes(charSet));
						byteWriter.write("\"".getBytes());
					}
					else {
						// A space added by formula escaping does not trigger quoting here, because
						// the checks above test the original value, so "=1" is written as  =1
						// unquoted.
						String text = columns[i];
						if (escapeFormulaChars) {
							text = NdCsv2DStringArrayDataSet.getFormulaCharsEscaped(text);
						}
						byteWriter.write(text.getBytes(charSet));
					}
				}
				// A null cell writes nothing but still gets its delimiter, so {"a", null, "b"}
				// becomes a,,b.
				if (i < columns.length - 1) {
					byteWriter.write(delimiter.getBytes(charSet));
				}
			}
			return byteWriter.toString(charSet);
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(e);
		} finally {
			try {
				byteWriter.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	public static String newDelimitedStringFromString(String columnValue) {
		
		return NdCsv2DStringArrayDataSet.newDelimitedStringFromStringArray(
			new String[] { columnValue },
			",", "UTF8", false);
	}
	
	public static StringBuffer escapeDoubleQuotes(String text, boolean addDoubleQuotes) {
		
		StringBuffer buffer = new StringBuffer(text.length() + 2);
		
		if (addDoubleQuotes) {
			buffer.append('"');
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '"') {
				buffer.append(new char[] {'"','"'});
			}
			else {
				buffer.append(chars[i]);
			}
		}
		if (addDoubleQuotes) {
			buffer.append('"');
		}
		return buffer;
	}
	
	public byte[] toCsvByteArray() {
		return toCsvByteArray(",","UTF8",false);
	}
	
	public byte[] toCsvByteArray(String delimiter, String charSet) {
		return toCsvByteArray(delimiter,charSet,false);
	}
	
	public byte[] toCsvByteArray(boolean escapeFormulas) {
		return toCsvByteArray(",","UTF8",escapeFormulas);
	}
	
	public byte[] toCsvByteArray(String delimiter, String charSet, boolean escapeFormulas) {
		
		// Stays null when headers are null or empty, so such a data set produces no CSV even if it
		// holds records.
		byte[] bytes = null;
		String[] headers = getHeaders();
		
		int rowCount = getRecordCount();
		
		if (headers != null && headers.length > 0) {

			ByteArrayOutputStream csvByteStream = new ByteArrayOutputStream();
			
			try {
				String headerRow = NdCsv2DStringArrayDataSet.newDelimitedStringFromStringArray(
					headers, delimiter, charSet, escapeFormulas);
				csvByteStream.write(headerRow.getBytes(charSet));
				csvByteStream.write('\r');
				csvByteStream.write('\n');
				
				for (int i = 0; i < rowCount; i++) {
					NdCsvStringArrayRecord rowData = (NdCsvStringArrayRecord)getRecord(i);
					String row = NdCsv2DStringArrayDataSet.newDelimitedStringFromStringArray(
						rowData.getColumnValues(), delimiter, charSet, escapeFormulas);
					csvByteStream.write(row.getBytes(charSet));
					csvByteStream.write('\r');
					csvByteStream.write('\n');
				}
				
				bytes = csvByteStream.toByteArray();
			} catch (IOException e) {
				throw new NdWrappedRuntimeException(e);
			} finally {
				try {
					csvByteStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return bytes;
	}
	
	/**
	 * Returns the default object string, followed by a line feed and the
	 * CSV content of this data set if there is any.
	 * 
	 * @return The full string of this data set as it would be written to a CSV file.
	 */
	@Override
	public String toString() {
		
		// Both the object string and the CSV bytes pass through the platform default charset here,
		// although the CSV bytes were encoded as UTF8.
		byte[] rows = super.toString().getBytes();
		byte[] csvRows = toCsvByteArray();
		
		byte[] joinedArray = null;
		
		if (csvRows != null) {
			joinedArray = new byte[rows.length+csvRows.length+1];
			System.arraycopy(rows, 0, joinedArray, 0, rows.length);
			joinedArray[rows.length] = '\n';
			System.arraycopy(csvRows, 0, joinedArray, rows.length+1, csvRows.length);
		} else {
			joinedArray = rows;
		}
		
		return new String(joinedArray);
	}
	
	public void addRecords(String[][] records) {
		// Unlike addRecords(NdRecord[]), a null or empty array is rejected.
		if (records == null || records.length == 0) {
			throw new IllegalArgumentException(NdStrings.get("EmptyDataSet"));
		}
		
		for (int i = 0; i < records.length; i++) {
			addRecord(records[i]);
		}
	}
	
	public NdRecord addRecord(String[] rowData) {
		// The row index is the count before adding, so the first record gets 0 and indexes follow
		// insertion order.
		NdCsvStringArrayRecord record = new NdCsvStringArrayRecord(this, getRecordCount(), rowData);
		addRecord(record);
		return record;
	}
	
	/**
	 * @return The file name set via setFileName, or null if none was set.
	 */
	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Sets the name of the file associated with this data set.
	 */
	public void setFileName(String filename) {
		this.fileName = filename;
	}
	
	/**
	 * Allows header values to be set at runtime.
	 */
	@Override
	public void setHeaders(String[] headers) {
		// Overridden to make setHeaders public; replaced headers are not checked against existing
		// rows until validateDataSet runs.
		super.setHeaders(headers);
	}
}
