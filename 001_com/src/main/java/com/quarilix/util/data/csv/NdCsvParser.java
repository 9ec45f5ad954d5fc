package com.quarilix.util.data.csv;

import com.quarilix.util.NdIOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A parser for CSV (comma separated values) files.
 */
public class NdCsvParser {
	
	private static final String COMMA = ",";
	private static final char CARRIAGE_RETURN = '\r';
	private static final char LINE_FEED = '\n';
	private static final char QUOTE = '"';
	private static final String EMPTY = "";
	
	/**
	 * Parses the string into rows and columns.
	 * 
	 * @param data The string to be parsed.
	 * @return The parsed string with NO LEADING AND TRAILING SPACE REMOVAL.
	 */
	public static String[][] parseString(String data) {
		return parseString(data, false, false);
	}

	public static String[][] parseString(String data, boolean setNull, boolean trim) {
			
			String[][] result = null;
			String[] dataRows = null;

			// split data into rows
			dataRows = splitRecords(data);
			
			// allocate result
			result = new String[dataRows.length][];
			
			// parse columns
			fillRows(dataRows, result, setNull, trim);
			
			return result;
		}
	
	/**
	 * Reads the whole file and parses it with the given encoding.
	 * @param filename The name of the file to be parsed.
	 * @param encoding The encoding of the file, or null for the platform default.
	 * @param setNull Whether unquoted empty values become null.
	 * @param trim Whether unquoted values are trimmed.
	 * @return In memory data set.
	 * @throws IOException
	 */
	public static String[][] parseFile(String filename, String encoding, boolean setNull, boolean trim) throws IOException {
		
        // The whole file is read into memory before parsing.
        byte[] fileBytes = NdIOUtil.readAllBytes(new File(filename));
		ByteArrayInputStream in = new ByteArrayInputStream(fileBytes); // parse whole file string
		
		return parseStream(in, encoding, setNull, trim);
	}
	
	/**
	 * This method uses UTF8 by default.
	 * @param stream The input stream of data to be parsed.
	 * @return In memory data set.
	 * @throws IOException
	 */
	public static String[][] parseStream(InputStream stream) throws IOException {
		return parseStream(stream, "UTF8", false, false);
	}

	/**
	 * Parses the stream of CSV data assuming it is not too large. If it is too
	 * large for in-memory storage then some sort of lazy in-memory data set must
	 * be used instead.
	 * @param stream The input stream of data to be parsed.
	 * @param encoding The global encoding to be used for parsing the file.
	 * @return In memory data set.
	 * @throws IOException Exception upon IO errors.
	 */
	public static String[][] parseStream(InputStream stream, String encoding, boolean setNull, boolean trim) throws IOException {
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// The stream is read to its end here but not closed.
		while ((n = stream.read(chunk)) != -1) {
			bytes.write(chunk, 0, n);
		}
		byte[] buffer = bytes.toByteArray();
		
		int size = buffer.length;
		String content = null;
		
		if (encoding != null) {
			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException.
			content = new String(buffer, 0, size, encoding);
		}
		else {
			// use default encoding of OS
			content = new String(buffer, 0, size);
		}
		return parseString(content, setNull, trim);
	}
	
	private static String[] splitRecords(String data) {
		
		Vector recordVector = new Vector();
		
		StringBuffer currentRecord = new StringBuffer(EMPTY);
		// ignore record separators in quotes 
		boolean ignoreRecordSeparator = false;
		// A quote toggles the in-quotes state, so line breaks inside quoted values stay in the
		// record; a doubled quote toggles twice and has no net effect.
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) == NdCsvParser.QUOTE) {
			  ignoreRecordSeparator = !ignoreRecordSeparator;
			  currentRecord.append(data.charAt(i));
			}
			else if (((((i+1) < data.length()) && (data.charAt(i) == NdCsvParser.CARRIAGE_RETURN)
				&& (data.charAt(i+1) == NdCsvParser.LINE_FEED)) || (data.charAt(i) == NdCsvParser.CARRIAGE_RETURN
				 || data.charAt(i) == NdCsvParser.LINE_FEED))
			  && !ignoreRecordSeparator) {
				// Empty lines produce no record because an empty buffer is never added.
				if (currentRecord.length() > 0) {
					recordVector.addElement(currentRecord.toString());
					currentRecord = new StringBuffer(EMPTY);
				}
				
				// skip a following line feed
				if ((i+1) < data.length() && (data.charAt(i+1) == NdCsvParser.LINE_FEED)) {
					i++;
				}
			}
			else {
				currentRecord.append(data.charAt(i));
			}
		}
		if (currentRecord.length() > 0) {
			recordVector.addElement(currentRecord.toString());
		}
		
		String[] records = new String[recordVector.size()];
		recordVector.copyInto(records);
		
		return records;
	}
	
	private static void fillRows(String[] dataRows, String[][] result, boolean setNull, boolean trim) {
		
		int i = 0;
		int j = 0;
		int k = 0; // column counter
		boolean quoted = false;
		boolean insideQuotes = false;
		StringBuffer currentColumn = null;
		
		// reuse a single String instance for equal cell values
		Map substrings = new HashMap();
		String substring;
		
		for (i = 0; i < dataRows.length; i++) {
			// set column counter (k) to zero for
			// new row
			k = 0;
			insideQuotes = false;
			quoted = false;
			currentColumn = new StringBuffer();
			String row = dataRows[i];
			
			// The array size comes from countColumns, whose quote rules must match the loop below;
			// if they differ, k can run past the end of the array.
			result[i] = new String[NdCsvParser.countColumns(row)];
			for (j = 0; j < row.length(); j++) {
				if (row.charAt(j) == QUOTE) {
					// A quote opens quoting only at the start of a column; anywhere else outside
					// quotes it is dropped from the value.
					if (EMPTY.equals(currentColumn.toString()) && (insideQuotes == false)) {
						insideQuotes = true;
						// we know the text was quoted here
						quoted = true;
					}
					else if (insideQuotes == true && j+1 < row.length() && row.charAt(j+1) == '"') {
						// if we are inside of quotes and we see one quote,
						// we look ahead to the next char to see if it is a quote
						// if it is, then we need to skip over the second quote
						// and only add one quote to the current entry
						
						currentColumn.append(QUOTE);
						j++;
					}
					else {
						insideQuotes = false;
					}
				}
				else if (row.charAt(j) == COMMA.charAt(0) && !insideQuotes) {
					// A comma is present.
					// So the current column ends here
					// add column to result

					  substring = currentColumn.toString();
					  // Equal cell values across all rows share one String instance. The map lives
					  // for the whole parse and grows with each distinct value.
					  if (!substrings.containsKey(substring)) {
						substrings.put(substring, substring);
					  }
					  
					  result[i][k] = NdCsvParser.normalizeValue((String)substrings.get(substring), trim, quoted, setNull);
					  currentColumn = new StringBuffer(EMPTY);
					  // The quoted flag applies to one column only, so it is reset for the next
					  // one.
					  quoted = false;
					  k++;
				}
				else {
					currentColumn.append(row.charAt(j));
				}
			}
			// The last column has no trailing comma, so it is stored after the loop. For "a," the
			// second column is "" (or null with setNull).
			if (currentColumn != null) {
				substring = currentColumn.toString();
				if (!substrings.containsKey(substring)) {
					substrings.put(substring, substring);
				}
				result[i][k] = normalizeValue((String)substrings.get(substring), trim, quoted, setNull);
			}
		}
	}
	
	private static String normalizeValue(String value, boolean trim, boolean quoted, boolean setNull) {
		
		if (!quoted) {
			// An unquoted empty value becomes null if setNull is set,
			// otherwise leading and trailing whitespace is removed if required.
			
		    if (setNull && EMPTY.equals(value)) {
				// setNull is checked before trim, so "  " with both flags set becomes "" and not
				// null.
				return null;
			}
			else if (trim) {
				return value.trim();
			}
		}
		// if the value was quoted return the raw value
		// regardless of trim or setNull values
		return value;
	}
	
	/**
	 * Iterates through the row. Calculates how many columns
	 * the row:string[] contains.
	 * 
	 * @param row The row to be examined.
	 */
	private static int countColumns(String row) {
		
		boolean insideQuotes = false;
		boolean fieldEmpty = true;
		int colCount = 0;
		for (int i = 0; i < row.length(); i++) {
			if (row.charAt(i) == NdCsvParser.QUOTE) {
				// Mirrors fillRows, where a quote opens only on an empty field. Example: a,"b,c",d
				// counts 3 columns.
				if (fieldEmpty && !insideQuotes) {
					insideQuotes = true;
				}
				else if (insideQuotes && i+1 < row.length() && row.charAt(i+1) == NdCsvParser.QUOTE) {
					fieldEmpty = false;
					i++;
				}
				else {
					insideQuotes = false;
				}
			}
			else if (row.charAt(i) == NdCsvParser.COMMA.charAt(0) && !insideQuotes) {
				colCount++;
				fieldEmpty = true;
			}
			else {
				fieldEmpty = false;
			}
		}
		colCount++; // one more column than separators
		return colCount;
	}
}
