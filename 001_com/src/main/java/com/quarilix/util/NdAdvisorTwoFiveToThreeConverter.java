/*
 * Rewrites Java sources, or single-entry zip archives holding one, by applying ordered package and
 * class rename pairs line by line and inserting extra import lines after matching imports. convert
 * runs convertFile for each command-line path. readSourceLines reads either the sole zip entry or
 * the plain file into lines, convertLine applies the substitution pairs, and getAddedImportLines
 * decides what to insert after each converted line. Output goes back through the same container
 * type, and the new entry copies the old entry's name, comment, extra, method and time. Subclasses
 * can supply other tables by overriding getSubstitutionList and getImportAdditionList.
 */
package com.quarilix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class NdAdvisorTwoFiveToThreeConverter {

    private void printUsage () {

        System.out.println(NdStrings.format1("AdvisorTwoFiveToThreeConverterUsage", getClass().getName()));
    }

    /**
     * Returns the file's text lines and reports through zipEntry[0] which entry was read, or null
     * when the file was read as plain text; the caller uses that slot to decide how to write the
     * result. If opening the path as a zip throws an IOException, the path is read as an ordinary
     * file instead.
     */
    private String[] readSourceLines (String path, ZipEntry[] zipEntry) throws IOException {

        InputStream stream;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(path);
            Enumeration entries = zipFile.entries();
            ZipEntry entry = null;

            // The check runs before each fetch, so reaching a second entry throws
            // IllegalArgumentException and only a single-entry archive is accepted.
            while (entries.hasMoreElements()) {
                if (entry != null) throw new IllegalArgumentException(NdStrings.format1("IllegalZipArchive", path));
                entry = (ZipEntry) entries.nextElement();
            }

            stream = zipFile.getInputStream(entry);

            zipEntry[0] = entry;
        }
        catch (IOException ioe) {
            stream = new BufferedInputStream(new FileInputStream(path));
            zipEntry[0] = null;
        }

        String[] sourceLines = readLines(stream);

        // Closed only after readLines has drained the entry's stream, because that stream belongs
        // to the open zip file.
        if (zipFile != null) zipFile.close();

        return sourceLines;
    }

    /**
     * Reads until readLine returns null, so line terminators are dropped and an empty stream
     * yields an empty array; the caller's stream is closed through the reader.
     */
    private String[] readLines (InputStream stream) throws IOException {

        InputStreamReader isr = new InputStreamReader(stream);
        LineNumberReader inputReader = new LineNumberReader(isr);
        Vector lineVec = new Vector();
        String line = inputReader.readLine();

        while (line != null) {
            lineVec.addElement(line);
            line = inputReader.readLine();
        }

        String[] lines = new String[lineVec.size()];
        lineVec.copyInto(lines);
        inputReader.close();
        return lines;
    }

    /**
     * A stored entry needs its size and CRC before it is written, so the bytes are produced
     * here exactly as the writer below will produce them.
     */
    private void setStoredSizeAndCrc (ZipEntry entry, Vector lines) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(bytes);
        int count = lines.size();

        for (int i = 0; i < count; ++i)
            writer.println((String) lines.elementAt(i));

        writer.flush();
        CRC32 crc = new CRC32();
        crc.update(bytes.toByteArray());
        // Stored entries are not compressed, so the compressed size equals the raw size;
        // ZipOutputStream rejects a STORED entry that lacks these values.
        entry.setSize(bytes.size());
        entry.setCompressedSize(bytes.size());
        entry.setCrc(crc.getValue());
    }

    /**
     * Converts in place: source and target are the same path, so the file is rewritten only when a
     * substitution or an insertion happened.
     */
    protected boolean convertFile (String path) throws IOException {

        return convertFile(path, path);
    }

    protected boolean convertFile (String sourcePath, String targetPath) throws IOException {

        // One-element arrays act as out-parameters: readSourceLines fills zipEntry[0], and
        // convertLine sets lineChanged[0] for each line.
        ZipEntry[] zipEntry = new ZipEntry[1];
        String[] sourceLines = readSourceLines(sourcePath, zipEntry);
        int lineCount = sourceLines.length;
        Vector targetLines = new Vector();
        boolean changeMade = false;
        boolean[] lineChanged = new boolean[1];

        for (int i = 0; i < lineCount; ++i) {

            String line = convertLine(sourceLines[i], lineChanged);
            targetLines.addElement(line);
            // changeMade latches once any line changes, and it is what the method returns.
            if (!changeMade && lineChanged[0]) changeMade = true;

            // Insertions are keyed on the converted line, so an import that only matches after
            // renaming still gets its additions.
            String[] importLines = getAddedImportLines(line);

            if (importLines != null) {

                int importCount = importLines.length;

                if (importCount > 0) {

                    boolean additionalImportExists = true;

                    // Compares the following source lines with the lines to add; if all are
                    // already present in order, nothing is inserted, which keeps a second run from
                    // duplicating them. Example: when import com.quarilix.engines.rules.*; is
                    // followed directly by import com.quarilix.util.*;, nothing is added. Matching
                    // is exact, so a copy with different spacing does not count.
                    for (int j = 0; j < importCount; ++j) {

                        int index = i + j + 1;

                        if (index >= lineCount) additionalImportExists = false;
                        else if (!sourceLines[index].equals(importLines[j])) additionalImportExists = false;

						if (!additionalImportExists) {
                    		break;
                		}
            		}

            		// Inserted lines follow the converted line immediately in targetLines and
            		// count as a change.
            		if (!additionalImportExists) {
                    	for (int j = 0; j < importCount; ++j) {
                        	targetLines.addElement(importLines[j]);
                    	}

                		changeMade = true;
            		}
        		}
    		}
        }

        // Only write the file if a change was made or the file needs to be placed elsewhere.
        if (changeMade || !sourcePath.equals(targetPath)) {

            File targetFile = new File(targetPath);
            // An existing read-only target stops the write with an IOException before anything is
            // opened.
            if (targetFile.exists() && !targetFile.canWrite()) throw new IOException(NdStrings.format1("NoWriteAccessToOutputFile", targetPath));

            PrintWriter output;
            ZipOutputStream zipStream = null;

            // A null entry means plain text was read, so plain text is written; otherwise a new
            // archive holding one entry of the same name is built.
            if (zipEntry[0] == null) output = new PrintWriter(new BufferedOutputStream(new FileOutputStream(targetPath)));
            else {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetPath));
                zipStream = new ZipOutputStream(bos);
                ZipEntry oldEntry = zipEntry[0];
                ZipEntry newEntry = new ZipEntry(oldEntry.getName());
                newEntry.setComment(oldEntry.getComment());
                newEntry.setExtra(oldEntry.getExtra());
                newEntry.setMethod(oldEntry.getMethod());
                newEntry.setTime(oldEntry.getTime());
                // Only STORED entries need their size and CRC up front, so these are computed from
                // targetLines before putNextEntry.
                if (newEntry.getMethod() == ZipEntry.STORED) setStoredSizeAndCrc(newEntry, targetLines);
                zipStream.putNextEntry(newEntry);
                output = new PrintWriter(zipStream);
            }

            int count = targetLines.size();

            for (int i = 0; i < count; ++i)
                output.println((String) targetLines.elementAt(i));

            output.flush();
            // finish writes the zip's closing data, and close then closes the chain down to the
            // file.
            if (zipStream != null) zipStream.finish();
            output.close();
        }

        return changeMade;
    }

    protected String[] getSubstitutionList () {

        return substitutions;
    }

    /**
     * Pairs a substring to look for in an import line with the lines to insert after that line.
     */
    protected static class ImportAddition {

        public final String pattern;
	public final String[] lines;

        public ImportAddition (String pattern, String[] lines) {

            this.pattern = pattern;
	    this.lines = lines;
        }
    }

    protected ImportAddition[] getImportAdditionList () {

        return importAdditions;
    }

    /**
     * Applies the pairs in table order, each replacing every occurrence of its first element with
     * its second, and restarts the search from the start of the new line after each replacement.
     * Example: import COM.neurondata.utilities.Foo; becomes import com.quarilix.utilities.Foo; at
     * the first pair and import com.quarilix.util.Foo; at the third. lineChanged[0] ends true if
     * any replacement happened.
     */
    protected String convertLine (String line, boolean[] lineChanged) {

        lineChanged[0] = false;    
        String newLine = line;
        String[] substList = getSubstitutionList();
        int substListLength = substList.length;

        // The list is read as from/to pairs, so entry i is a search string and entry i + 1 is its
        // replacement.
        for (int i = 0; i < substListLength; i += 2) {

            String substFrom = substList[i];
            int index = newLine.indexOf(substFrom);
    
            while (index >= 0) {

                StringBuffer buf;
                String substTo = substList[i + 1];
    
                // Rebuilds the line from the part before the match, the replacement and the part
                // after it, skipping empty pieces.
                if (index > 0) buf = new StringBuffer(newLine.substring(0, index)).append(substTo);
                else buf = new StringBuffer(substTo);
    
                int fromEnd = index + substFrom.length();
    
                if (fromEnd < newLine.length()) buf.append(newLine.substring(fromEnd));
    
                newLine = buf.toString();
    
                index = newLine.indexOf(substFrom);
                lineChanged[0] = true;
            }
        }

        return newLine;
    }

    /**
     * Only lines whose trimmed text starts with import are considered. The first addition whose
     * pattern occurs in the line wins, and null means there is nothing to insert.
     */
    protected String[] getAddedImportLines (String line) {

        String[] importLines = null;

        if (line.trim().startsWith("import")) {

            ImportAddition[] importAdditions = getImportAdditionList();
            int count = importAdditions.length;

            for (int i = 0; i < count; ++i) {
                if (line.indexOf(importAdditions[i].pattern) >= 0) {
                    return importAdditions[i].lines;
                }
            }
        }

        return importLines;
    }

    /**
     * Protected, so only subclasses and the package create instances; main builds one directly.
     */
    protected NdAdvisorTwoFiveToThreeConverter () {

        // nothing to do
    }

    /**
     * Order matters because matching is by substring. The package prefix rename runs first, so
     * later entries can use the com.quarilix names. NdCalendar comes before NdCalendarValue, and
     * since its replacement also rewrites the package part of the longer name, the NdCalendarValue
     * entries no longer match.
     */
    private String[] substitutions = {
        "COM.neurondata", "com.quarilix",
        "COM/neurondata", "com/quarilix",
        "com.quarilix.utilities", "com.quarilix.util",
        "com/quarilix/utilities", "com/quarilix/util",
        "com.quarilix.engines.rules.NdValueException", "com.quarilix.util.NdValueException",
        "com/quarilix/engines/rules/NdValueException", "com/quarilix/util/NdValueException",
        "com.quarilix.engines.rules.NdSpecialValueException", "com.quarilix.util.NdSpecialValueException",
        "com/quarilix/engines/rules/NdSpecialValueException", "com/quarilix/util/NdSpecialValueException",
        "com.quarilix.engines.rules.NdUnavailableValueException", "com.quarilix.util.NdUnavailableValueException",
        "com/quarilix/engines/rules/NdUnavailableValueException", "com/quarilix/util/NdUnavailableValueException",
        "com.quarilix.objects.java.NdSupportJavaClass", "com.quarilix.util.NdSupportJavaClass",
        "com/quarilix/objects/java/NdSupportJavaClass", "com/quarilix/util/NdSupportJavaClass",
        "com.quarilix.engines.rules.NdDuration", "com.quarilix.objects.java.NdDuration",
        "com/quarilix/engines/rules/NdDuration", "com/quarilix/objects/java/NdDuration",
        "com.quarilix.engines.rules.NdTimestamp", "com.quarilix.objects.java.NdTimestamp",
        "com/quarilix/engines/rules/NdTimestamp", "com/quarilix/objects/java/NdTimestamp",
        "com.quarilix.engines.rules.NdTime", "com.quarilix.objects.java.NdTime",
        "com/quarilix/engines/rules/NdTime", "com/quarilix/objects/java/NdTime",
        "com.quarilix.engines.rules.NdDate", "com.quarilix.objects.java.NdDate",
        "com/quarilix/engines/rules/NdDate", "com/quarilix/objects/java/NdDate",
        "com.quarilix.engines.rules.NdCalendar", "com.quarilix.objects.java.NdCalendar",
        "com/quarilix/engines/rules/NdCalendar", "com/quarilix/objects/java/NdCalendar",
        "com/quarilix/engines/rules/NdCalendarValue", "com/quarilix/objects/java/NdCalendarValue",
        "com.quarilix.engines.rules.NdCalendarValue", "com.quarilix.objects.java.NdCalendarValue",
        "com.quarilix.engines.rules.NdCurrency", "com.quarilix.objects.java.NdCurrency",
        "com/quarilix/engines/rules/NdCurrency", "com/quarilix/objects/java/NdCurrency",
        "com.quarilix.engines.rules.NdCurrencyManager", "com.quarilix.objects.java.NdCurrencyManager",
        "com/quarilix/engines/rules/NdCurrencyManager", "com/quarilix/objects/java/NdCurrencyManager",
        "com.quarilix.engines.rules.NdCurrencyRuntimeException", "com.quarilix.objects.java.NdCurrencyRuntimeException",
        "com/quarilix/engines/rules/NdCurrencyRuntimeException", "com/quarilix/objects/java/NdCurrencyRuntimeException",
        "com.quarilix.engines.rules.NdInvalidDurationException", "com.quarilix.objects.java.NdInvalidDurationException",
        "com/quarilix/engines/rules/NdInvalidDurationException", "com/quarilix/objects/java/NdInvalidDurationException",
        "com.quarilix.engines.rules.NdMoneyAmount", "com.quarilix.objects.java.NdMoneyAmount",
        "com/quarilix/engines/rules/NdMoneyAmount", "com/quarilix/objects/java/NdMoneyAmount"
    };

    /**
     * After an import of the whole com.quarilix.engines.rules package, an import of
     * com.quarilix.util.* is added, since the substitutions move several of that package's classes
     * into com.quarilix.util.
     */
    private ImportAddition[] importAdditions = {

        new ImportAddition("com.quarilix.engines.rules.*;",

                           new String[] {
                                            "import com.quarilix.util.*;"
                                        }
                          ),
    };

    /**
     * Exits with status 2 when no paths are given. Each path is converted in turn; an IOException
     * or RuntimeException is reported for that path and the loop goes on to the next, printing a
     * stack trace only in debug mode.
     */
    public void convert (String[] args) {

        if (args.length < 1) {
            printUsage();
            System.exit(2);
        }

        for (int i = 0; i < args.length; ++i) {

            try {
                if (convertFile(args[i])) System.out.println(NdStrings.format1("ConvertedFile", args[i]));
                else System.out.println(NdStrings.format1("NoChangesToFile", args[i]));
            }
            catch (IOException ioe) {
                System.err.println(NdStrings.format1("ErrorConvertingFile", args[i]));
                System.err.println(NdWrappedExceptionSupport.toString(ioe));
                if (NdSystemProperties.isDebugModeEnabled()) NdWrappedExceptionSupport.printStackTrace(ioe);
            }
            catch (RuntimeException e) {
                System.err.println(NdStrings.format1("ErrorConvertingFile", args[i]));
                System.err.println(NdWrappedExceptionSupport.toString(e));
                if (NdSystemProperties.isDebugModeEnabled()) NdWrappedExceptionSupport.printStackTrace(e);
            }
        }
    }

    public static void main (String[] args) {

        new NdAdvisorTwoFiveToThreeConverter().convert(args);
    }
}
