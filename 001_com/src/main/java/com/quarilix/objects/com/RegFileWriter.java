/*
 * Writes registry-file text in the REGEDIT4 layout through a PrintWriter that wraps the given
 * Writer. Each public method prints whole lines: the header, a bracketed key line, a default or
 * named value line, or a blank line. One buffer is shared for building these lines.
 */
package com.quarilix.objects.com;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 *
 * Write the content of the RegistryFile
 */

public class RegFileWriter  {
private PrintWriter writer;
/**
 * The shared buffer is cleared with setLength(0) at the start of each line-building method, so no
 * text carries over from an earlier line.
 */
private StringBuffer b;

public RegFileWriter(Writer writer) {
    this.writer = new PrintWriter(writer);
    b = new StringBuffer();
}


public void writeHeader() throws IOException {
    writer.println("REGEDIT4");
    writer.println();
}


private void writeKeyHeader(String key) throws IOException {
    b.setLength(0);
    b.append("[");
    b.append(key);
    b.append("]");
    writer.println(b.toString());
}


private void writeDefaultValue(String value) throws IOException {
    b.setLength(0);
    // For value x this prints @="x", with the value placed between the quotes unchanged.
    b.append("@=\"");
    b.append(value);
    b.append("\"");
    writer.println(b.toString());
}


public void writeEmptyKey(String key) throws IOException {
    writeKeyHeader(key);
    writer.println();
}


public void writeKeyWithDefaultAndBlank(String key, 
                                        String defaultValue) throws IOException {
    writeKeyHeader(key);
    writeDefaultValue(defaultValue);
    writer.println();
}


public void writeKeyWithDefault(String key, String defaultValue) throws IOException {
    writeKeyHeader(key);
    writeDefaultValue(defaultValue);
}


/**
 * For name A and value B this prints "A"="B".
 */
public void writeNamedValue(String name, String value) throws IOException {
    b.setLength(0);
    b.append("\"");
    b.append(name);
    b.append("\"=\"");
    b.append(value);
    b.append("\"");
    writer.println(b.toString());
}	


public void writeBlankLine() throws IOException {
    writer.println();
}


public void close() throws IOException {
    writer.close();
}
}
