package com.quarilix.util.cobol;

import com.quarilix.codegen.NdFileObject;
import com.quarilix.codegen.NdFileProvider;
import com.quarilix.codegen.NdFileProviderFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.CompressedString;
import com.quarilix.util.NdAdvancedCommandLineUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * NdCobolCodeSplitter is used to split source code of COBOL programs.  The
 * "main" method is called to split a COBOL source file contained in a file.
 * The static "split" method is primarily used to split the result of a COBOL
 * code generation job for a large input program.  Note that the provided file
 * names are indicative of the primary COBOL source file, from which the
 * program-ID within the source is obtained to name surrounding copy files.
 */

public class NdCobolCodeSplitter {
/**
 * The copy file prefix and line limit used during splitting when the main
 * method is not used.
 */

    private String copyPrefix;
    private int lineLimit;
/**
 * The copy statement text and file extension used in split operations.
 */
 
    private static final String COPY_STATEMENT = "        Copy ";
    private static final String COPYBOOK_EXTENSION = ".cpy";
    private static final String COBOL_EXTENSION = ".cbl";
/**
 * The markers used to find program boundaries in COBOL source code, and the
 * default line limit.
 */
 
    private static final String ID_DIVISION_MARKER = "ID Division";
    private static final int DEFAULT_LINE_LIMIT = 100000;
    private static final String PROGRAM_ID_MARKER = "Program-ID.";
    private static final String END_PROGRAM_MARKER = "End Program";
/**
 * The digits of base 36 numbers.
 */

    private static final String BASE36_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
/**
 * The default copy file prefix.
 */

    private static final String DEFAULT_COPY_PREFIX = "BA";
/**
 * The text preceding the ID Division of the first program, repeated at the
 * start of each nested program file.
 */

    private static String programHeader = "";
/**
 * The number of main COBOL program files generated.
 */

    private static int generatedFileCount = 0;

/**
 * Construct a new splitter with the specified prefix for the copy files and
 * the maximum number of lines in each program.
 */

    public NdCobolCodeSplitter(String copyPrefix, int lineLimit) {
        this.copyPrefix = copyPrefix;
        this.lineLimit = lineLimit;
    }

/**
 * Split the file passed in using the configuration provided to the
 * constructor.
 */

    public int split(File inFile) throws Exception {
        return split(copyPrefix, lineLimit, inFile);
    }

/**
 * Split the file passed in using the specified settings.  The output files
 * will be created in the input file's directory.
 */

    public static int split(String copyPrefix, int lineLimit, File inFile)
      throws IOException {
        return splitFile(copyPrefix, lineLimit, inFile, false);
    }

/**
 * Split the file passed in by the programs found in the input file.  Nested
 * programs are written to their own files; a positive line limit further
 * splits each of them into parts of that many lines.
 */

    public static int splitByProgram(String copyPrefix, int lineLimit, File inFile)
      throws IOException {
        return splitFile(copyPrefix, lineLimit, inFile, true);
    }

/**
 * Do the actual work for either byProgram or all-in-one splitting.
 */

    private static int splitFile(String copyPrefix, int lineLimit, File inFile,
      boolean byProgram) throws IOException {
        int lines = 0;

        if (byProgram) {
            // By program, a non-positive limit becomes 0, which means nested programs are never
            // split further. All-in-one splitting uses DEFAULT_LINE_LIMIT in its place.
            lineLimit = lineLimit <= 0 ? 0 : lineLimit;
        }
        else {
            lineLimit = lineLimit <= 0 ? DEFAULT_LINE_LIMIT : lineLimit;

            FileInputStream in = null;

            try {
                in = new FileInputStream(inFile);
                // The line count is taken from a separate stream before splitting, because
                // splitLines needs the total to find the closing window near the end.
                lines = countLines(in);

                // Files within the limit are left untouched and report 0, so the caller sees the
                // same result as "no split".
                if (lines <= lineLimit) {
                    return 0;
                }
            }
            finally {
                NdIOUtil.closeSafely(in);
            }
        }

        String originalFile = inFile.getPath();
        File renamedOldFile = new File(originalFile + ".old");

        // The input is renamed rather than copied, so the output can reuse the original path while
        // reading from the ".old" file. If renameTo fails, the reader below opens a missing file
        // and throws FileNotFoundException.
        renamedOldFile.delete();
        inFile.renameTo(renamedOldFile);

        BufferedReader bufFile = null;
        int fCount = 0;

        try {
            bufFile = new BufferedReader(new FileReader(renamedOldFile));
            fCount = splitReader(lines, lineLimit, originalFile, copyPrefix,
                bufFile, byProgram);
        }
        finally {
            NdIOUtil.closeSafely(bufFile);
        }

        // The ".old" file is deleted only after a full split; an exception leaves it in place next
        // to the partial output.
        renamedOldFile.delete();

        return fCount;
    }

/**
 * A simple interface for splitting a COBOL source file.
 * @param copyPrefix - The expected 2 char prefix on our copy files. (usually "BA");
 * @param lineLimit - the maximum number of lines we may want in a single file. This
 * can sometimes include other copy files so it it usually close to, but less than
 * the maximum per compiler.<br>
 * @param code      - the COBOL source code (assumed to be complete program).<br>
 * @param fullFilePath - The qualified file path name.
 * @return - The number of copy files created.
 * @throws IOException 
 */
    public static int split(String copyPrefix, int lineLimit, String code, String fullFilePath)
        throws IOException
    {
        File outFile = new File(fullFilePath);
        NdFileProvider outputFileProvider = new NdFileProviderFactory().createFileProvider();
        
        outputFileProvider.setLocation(outFile.getParent());
        
		File oldFile = new File(fullFilePath + ".old");
		// A leftover ".old" from an earlier run is removed first, because renameTo would fail if
		// the target existed.
		oldFile.delete();
		outFile = new File(fullFilePath);
		outFile.renameTo(oldFile);
		
		// The text is split from the string, not from the renamed file, so the ".old" copy is only
		// a scratch name and is deleted afterwards.
		int fCount = split(copyPrefix, lineLimit, code, outputFileProvider, outFile.getName());
		oldFile.delete();
		return fCount;
    }


/**
 * A simple interface for splitting a COBOL source file.
 * @param copyPrefix - The expected 2 char prefix on our copy files. (usually "BA");
 * @param lineLimit - the maximum number of lines we may want in a single file. This
 * can sometimes include other copy files so it it usually close to, but less than
 * the maximum per compiler.<br>
 * @param code      - the COBOL source code (assumed to be complete program).
 * @param outputFileProvider - the outputFileProvider that will supply us with outputFiles.
 * @return - The number of copy files created.
 * @throws IOException 
 */
    public static int split(String copyPrefix, int lineLimit, String code, NdFileProvider outputFileProvider)
        throws IOException
    {
        // With no file name given, the main file is named after the prefix, so "BA" yields
        // "BA.cbl".
        String mainCobolFileName = copyPrefix + ".cbl";
        return split(copyPrefix, lineLimit, code, outputFileProvider, mainCobolFileName);
    }

    /**
     * A simple interface for splitting a COBOL source file.
     * @param copyPrefix - The expected 2 char prefix on our copy files. (usually "BA");
     * @param lineLimit - the maximum number of lines we may want in a single file. This
     * can sometimes include other copy files so it it usually close to, but less than
     * the maximum per compiler.<br>
     * @param segments - Vector of CompressedStrings.
     * @param outputFileProvider - the outputFileProvider that will supply us with outputFiles.
     * @return - The number of copy files created.
     * @throws IOException 
     */
        public static int split(String copyPrefix, int lineLimit, Vector segments, NdFileProvider outputFileProvider, String mainCobolFileName, boolean byProgram)
            throws IOException
        {
        	// By-program segments go straight to writeSegments. All other segments are joined back
        	// into one text and split by line count.
        	if (byProgram)
        		return NdCobolCodeSplitter.writeSegments(lineLimit, outputFileProvider, copyPrefix, segments, mainCobolFileName);

            return split(copyPrefix, lineLimit, joinSegments(segments), outputFileProvider, mainCobolFileName);
        }

    	/**
    	 * A simple interface for splitting a COBOL source file.
    	 * @param copyPrefix - The expected 2 char prefix on our copy files. (usually "BA");
    	 * @param lineLimit - the maximum number of lines we may want in a single file. This
    	 * can sometimes include other copy files so it it usually close to, but less than
    	 * the maximum per compiler.<br>
    	 * @param code      - the COBOL source code (assumed to be complete program).
    	 * @param outputFileProvider - the outputFileProvider that will supply us with outputFiles.
    	 * @param mainCobolFileName
    	 * @return - The number of copy files created.
    	 * @throws IOException 
    	 */
    public static int split(String copyPrefix, int lineLimit, String code, NdFileProvider outputFileProvider, String mainCobolFileName)
        throws IOException
    {
        lineLimit = lineLimit <= 0 ? DEFAULT_LINE_LIMIT : lineLimit;

        InputStream in = null;

        in = new ByteArrayInputStream(code.getBytes());

        int lines = countLines(in);

        // Even when no split is needed, the code is still written through the provider, so the
        // caller always gets the main file.
        if (lines <= lineLimit) {
            /* no need to split */
            NdFileObject absFile = outputFileProvider.getFileForOutput(null, mainCobolFileName);
            PrintWriter writer = new PrintWriter(absFile.openWriter(null));
            writer.print(code);
            absFile.close();
            return 0; // no split
        }

        in.close();

        java.io.BufferedReader bufFile = null;

        bufFile = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(code.getBytes())));
        int fCount = splitLines(lines, lineLimit, outputFileProvider, copyPrefix,
            bufFile, mainCobolFileName);
        bufFile.close();

        return fCount;
    }

/**
 * Split the file using the specified content, writing the output next to the
 * named file.
 */

    private static int splitReader(int lines, int lineLimit, String aFileName,
      String copyPrefix, BufferedReader bufFile, boolean byProgram)
      throws IOException {
        File inFile = new File(aFileName);
        NdFileProviderFactory outputFileProviderFactory = new NdFileProviderFactory();
        NdFileProvider outputFileProvider = outputFileProviderFactory.createFileProvider();

        outputFileProvider.setLocation(inFile.getAbsoluteFile().getParent());

        int fCount = 0;

        if (byProgram) {
            fCount = collectPrograms(lineLimit, outputFileProvider, copyPrefix,
                bufFile, inFile.getName());
        }
        else {
            fCount = splitLines(lines, lineLimit, outputFileProvider, copyPrefix,
                bufFile, inFile.getName());
        }

        return fCount;
    }

/**
 * Break the specified file into parts, each containing no more than the
 * specified number of lines.  Copy statements for the parts are written to
 * the main file.
 */

    private static int splitLines(int lines, int lineLimit,
      NdFileProvider outputFileProvider, String copyPrefix, BufferedReader bufFile,
      String mainCobolFileName) throws IOException {
        // The main file is counted up front, so the count starts at 1 and not 0. The usage message
        // in main subtracts this count back out of the total.
        generatedFileCount = 1;

        NdFileObject thisFile = null;
        String aLine = null;
        int copyNum = 0;
        int lineCount = 0, ppCLines = 0;
        boolean ppMode = false;

        thisFile = outputFileProvider.getFileForOutput(null, mainCobolFileName);
        java.io.PrintWriter printFile = new java.io.PrintWriter(
            thisFile.openWriter(null));

        java.io.PrintWriter orgFile = printFile;

        NdFileObject copyFileObject = null;

        for (;;) {
            aLine = bufFile.readLine();
            lineCount++;

            if (aLine == null) {
                if (copyFileObject != null)
                    copyFileObject.close();

                thisFile.close();

                return copyNum;
            }

            // Before the first line is numbered 1, so a file that begins with an ID Division never
            // gets a copy statement for its own header. The marker must sit at index greater than
            // 0, because a marker in column one is not counted.
            if ((ppMode == false) && (lineCount > 1) && (ppCLines == 0)) {
                if (aLine.lastIndexOf(ID_DIVISION_MARKER) > 0) {
                    // The main file gets the copy statement and the copy file gets the ID Division
                    // line, so the main program resumes only after the closing text found near the
                    // end.
                    copyNum++;
                    printFile.println(COPY_STATEMENT + copyPrefix + copyNum + ".");
                    copyFileObject = outputFileProvider.getFileForOutput(null, copyPrefix + copyNum + COPYBOOK_EXTENSION);
                    printFile = new PrintWriter(copyFileObject.openWriter(null));
                    printFile.println(aLine);
                    ppMode = true;
                    ppCLines = 1;
                }
                else
                    printFile.println(aLine);
            }

            else if ((ppMode == true) && (lineCount + 100 >= lines) &&
              (aLine.lastIndexOf("Fbfngeta") > 0)) {
                if (copyFileObject != null)
                    copyFileObject.close();

                printFile = orgFile;

                printFile.println("");
                printFile.println(aLine);
                ppMode = false;
            }
            else if ((ppMode == true) && (ppCLines >= lineLimit)) {
                copyNum++;
                orgFile.println(COPY_STATEMENT + copyPrefix + copyNum + ".");

                if (copyFileObject != null)
                    copyFileObject.close();

                copyFileObject = outputFileProvider.getFileForOutput(null, copyPrefix + copyNum + COPYBOOK_EXTENSION);
                printFile = new PrintWriter(copyFileObject.openWriter(null));
                printFile.println(aLine);
                ppCLines = 1;
            } else if ((ppMode == true) && (ppCLines < lineLimit)) {
                printFile.println(aLine);
                ppCLines++;
            } else
                printFile.println(aLine);
        }
    }

/**
 * Count the number of lines contained in the specified stream.
 */

    private static int countLines(InputStream in) throws IOException {
        long start = System.currentTimeMillis();

        int lines = 0;

        BufferedReader aFile = new BufferedReader(new InputStreamReader(in));

        while (aFile.readLine() != null)
            lines++;

        aFile.close();

        if (NdSystemProperties.isDebugModeEnabled())
            System.out.println("count lines elapsed: " +
                ((System.currentTimeMillis() - start) / (float)1000));

        return lines;
    }

/**
 * Break the specified file into parts, each containing a single COBOL program.
 * Multiple levels of program nesting should be properly represented in the
 * split files.
 */

    private static int collectPrograms(int lineLimit,
      NdFileProvider outputFileProvider, String copyPrefix, BufferedReader bufFile,
      String aFileName) throws IOException {
        StringWriter line = new StringWriter();
        PrintWriter printFile = new PrintWriter(line);
        Vector segments = new Vector();
        String aLine = null;
        int fCount = 0;
        int progCount = 0;
        boolean startedWithProgram = true;
        boolean firstTime = true;

        for (;;) {
            aLine = bufFile.readLine();

            if (aLine == null) {
                // With no nested program found, the remaining text is flushed as the only segment.
                // Otherwise the text after the last End Program is dropped when it has no line to
                // close it.
                if (firstTime) {
                    flushSegment(segments, line);
                    clearWriter(line);
                }

                fCount = writeSegments(lineLimit, outputFileProvider, copyPrefix,
                    segments, aFileName);

                return fCount;
            }

            // The counter only rises when the ID Division test passes, because of short-circuit
            // evaluation. The cut happens at the second program only if the first program did not
            // already end, so the text before a nested program becomes segment 0.
            if ((aLine.lastIndexOf(ID_DIVISION_MARKER) > 0) && (++progCount == 2) &&
              startedWithProgram) {
                firstTime = false;
                // Once a nested program is found, subprogram copies stop being suppressed;
                // writeSegments and writeSegmentFiles read this global flag.
                NdSystemProperties.setGenerateSuppressSubprogramCopy(false);
                flushSegment(segments, line);
                clearWriter(line);
            }

            printFile.println(aLine);

            // Each End Program closes a segment, so with nesting the outer program's tail becomes
            // the last segment and each inner program's text becomes a middle one.
            if (aLine.lastIndexOf(END_PROGRAM_MARKER) > 0) {
                flushSegment(segments, line);
                clearWriter(line);
                if (progCount == 1)
                    startedWithProgram = false;
            }
        }
    }

/**
 * Write out the segments that have been collected, naming the main file after
 * the given file name without its extension.
 */

    private static int writeSegments(int lineLimit,
      NdFileProvider outputFileProvider, String copyPrefix, Vector segments,
      String aFileName) throws IOException {
        int dotIndex = aFileName.lastIndexOf(".");
        String aName = aFileName;

        if (dotIndex != -1)
            aName = aFileName.substring(0, dotIndex);

        String aHeader = null;

        
        /* When subprogram copies are suppressed, keep the text before the
        first ID Division so it can be repeated in the nested program files. */

        if (NdSystemProperties.isGenerateSuppressSubprogramCopy()) {
            // The header keeps the text before the first ID Division. This assumes segment 0 holds
            // that marker; otherwise substring gets -1 and throws.
            aHeader = segmentAt(segments, 0);

            int posnPROC = aHeader.indexOf("PROCESS");

            // A missing "PROCESS" gives -1, which also passes the test, so the header is saved
            // whether or not one appears.
            if (posnPROC < 50)
                programHeader = aHeader.substring(0,
                        aHeader.indexOf(ID_DIVISION_MARKER));
        }

        return writeSegmentFiles(lineLimit, outputFileProvider, segments, aName, 0);
    }

/**
 * Write out the specified individual split files.  The first and last
 * segments go to the named file, each one in between to its own copy file.
 */

    private static int writeSegmentFiles(int lineLimit,
      NdFileProvider outputFileProvider, Vector segments, String aName, int level)
      throws IOException {
        int fCount = 0, newFCount = 0;
        // The first and last segments belong to the main file, so there is one copy file name per
        // middle segment. With fewer than two segments there are no copy file names.
        String[] programNames = new String[Math.max(0, segments.size() - 2)];

        /* Record one or make many copy files. */

        for (int index = 1; index < (segments.size() - 1); index++) {
            PrintWriter printFile = null;

            if (lineLimit != 0) {
                /* We have another segment to split and write out. */

                Vector nextSplit = splitIntoSegments(lineLimit, segmentAt(segments, index));
                String subName = programNameOf(segmentAt(nextSplit, 0));
                newFCount = writeSegmentFiles(0, outputFileProvider, nextSplit,
                    subName, index);
                programNames[index - 1] = subName;
                // The extra 1 counts the nested file itself on top of the copy files made for its
                // pieces.
                fCount += (newFCount + 1);
            }
            else {
                /* We can output all of the remaining segments. */

                String aSegment = segmentAt(segments, index);
                // A segment with no Program-ID is named after the main file plus a base-36 index,
                // for example "PROG" with index 11 becomes "PROGB".
                String locName = programNameOr(aSegment, aName + base36Suffix(index));

                programNames[index - 1] = locName;

                NdFileObject absFile = outputFileProvider.getFileForOutput(null, locName + COPYBOOK_EXTENSION);
                printFile = new PrintWriter(absFile.openWriter(null));
                printFile.println(aSegment);
                absFile.close();
                fCount++;
            }
        }

        NdFileObject absFile = null;

        String localExtension = COPYBOOK_EXTENSION;

        // Top-level files and, while copies are suppressed, every nested file get ".cbl" and add
        // to generatedFileCount. All other files are copybooks.
        if ((level == 0) || NdSystemProperties.isGenerateSuppressSubprogramCopy()) {
            localExtension = COBOL_EXTENSION;
            generatedFileCount++;
        }

        absFile = outputFileProvider.getFileForOutput(null, aName + localExtension);

        PrintWriter printFile = new PrintWriter(absFile.openWriter(null));

        /* Write the initial segment and add copy statements. */

        if ((level != 0) && (programHeader.length() != 0))
            /* Nested program files start with the saved header. */

            printFile.println(programHeader);

        printFile.println(segmentAt(segments, 0));

        for (int index = 0; index < programNames.length; index++) {
            // At top level with copies suppressed, nested programs become standalone ".cbl" files,
            // so no copy statements for them are written.
            if ((level != 0) || !NdSystemProperties.isGenerateSuppressSubprogramCopy())
                printFile.println(COPY_STATEMENT + programNames[index] + ".");
        }

        if (segments.size() > 1)
            printFile.println(segmentAt(segments, segments.size() - 1));

        absFile.close();

        return fCount;
    }

/**
 * Split the specified segment into sections of at most the given number of
 * lines, followed by an empty trailing section.
 */

    private static Vector splitIntoSegments(int lineLimit, String aSegment)
      throws IOException {
        byte[] buffer = aSegment.getBytes();
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        BufferedReader bufFile = new BufferedReader(new InputStreamReader(in));
        StringWriter line = new StringWriter();
        Vector segments = new Vector();
        PrintWriter printFile = new PrintWriter(line);
        String aLine = null;
        int lineCount = 0;

        for (;;) {
            aLine = bufFile.readLine();

            // An empty section is appended after the last one so the caller always has at least
            // two segments to use as the head and the tail.
            if (aLine == null) {
                flushSegment(segments, line);
                clearWriter(line);
                printFile.println("");
                flushSegment(segments, line);
                clearWriter(line);

                return segments;
            }

            // The counter resets to 0 after the line that overflowed is counted, so every section
            // after the first holds lineLimit + 1 lines.
            if (++lineCount > lineLimit) {
                flushSegment(segments, line);
                clearWriter(line);
                lineCount = 0;
            }

            printFile.println(aLine);
        }
    }

/**
 * Store the specified text in compressed form.
 */

    private static CompressedString compressSegment(String segment) {
        CompressedString segbuf = new CompressedString(segment);
        segbuf.compress();

        return segbuf;
    }

/**
 * Return the text held by the specified compressed segment.
 */

    private static String segmentText(CompressedString segbuf) {
        return segbuf.toString();
    }

/**
 * Flush out a segment for processing later.
 */

    private static int flushSegment(Vector segments, StringWriter line) {
        String segment = line.getBuffer().toString();

        // Empty text is never stored, so runs of markers with nothing between them do not produce
        // empty copy files.
        if (segment.length() == 0)
            return -1;

        segments.addElement(compressSegment(segment));

        return segments.size() - 1;
    }

/**
 * Take the segment indicated from this collection.
 */

    private static String segmentAt(Vector segments, int position) {
        return segmentText((CompressedString)segments.elementAt(position));
    }

/**
 * Take the segments indicated and put them together in one big string.
 */

    private static String joinSegments(Vector segments) {
        StringBuffer buf = new StringBuffer();

        for (int ix = 0; ix < segments.size(); ix++)
            buf.append(segmentAt(segments, ix));

        return buf.toString();
    }

/**
 * Find the name assigned to a COBOL program.  If one cannot be found,
 * substitute an empty string for it.
 */

    private static String programNameOf(String segment) {
        return(programNameOr(segment, ""));
    }

/**
 * Find the name assigned to a COBOL program.  If one cannot be found,
 * substitute a default value for it.
 */

    private static String programNameOr(String segment, String defValue) {
        if (segment.indexOf(PROGRAM_ID_MARKER) == -1)
            return defValue;

        int posn = segment.indexOf(PROGRAM_ID_MARKER) + PROGRAM_ID_MARKER.length();
        String farStr = segment.substring(posn);
        // The name runs up to the next period after the marker. If there is no such period, the
        // end index falls before posn and substring throws.
        String locSegment = segment.substring(posn,
                                              (posn + farStr.indexOf(".")));

        locSegment = locSegment.trim();

        // A trailing "Is Common" clause is removed, so "X Is Common" yields "X".
        if (locSegment.indexOf("Is Common") > -1)
            locSegment = locSegment.substring(0, locSegment.indexOf("Is Common")).trim();

        return locSegment;
    }

/**
 * Assemble a file name suffix for a file that is being split when there is no
 * intrinsic program name available.
 */

    private static String base36Suffix(int aPosn) {
        return NdCobolNames.getBase36ID(aPosn);
    }

/**
 * Reinitialize the string writer that is used for holding input split from the
 * original file.
 */

    private static void clearWriter(StringWriter line) {
        line.getBuffer().setLength(0);
    }

/**
 * Provide a driver for the splitting utility.  Allow options via command-line
 * arguments as well.
 */

    public static void main(String[] args) {
        String fName = null;
        String aPrefix = null;
        int aLineLimit = 0;
        SplitterArgs theArgs = new SplitterArgs(args);

        if (theArgs.getExtraArgs() != null) {
            printUsage();
            System.exit(2);
        }

        generatedFileCount = 0;

        if (theArgs.hasArg(SplitterArgs.FILE_OPTION))
            fName = ((String)theArgs.getArgValue(SplitterArgs.FILE_OPTION)).trim().replace(
                    '/', java.io.File.separatorChar);

        if (theArgs.hasArg(SplitterArgs.LINE_LIMIT_OPTION)) {
            String limitStr = ((String)theArgs.getArgValue(SplitterArgs.LINE_LIMIT_OPTION)).trim();

            try {
                aLineLimit = new Integer(limitStr).intValue();
            }
            catch (Exception ee) {
                printUsage();
                System.exit(2);
            }
        }

        if (theArgs.hasArg(SplitterArgs.COPY_PREFIX_OPTION)) {
            aPrefix = ((String)theArgs.getArgValue(SplitterArgs.COPY_PREFIX_OPTION)).trim();

            // The prefix is limited to one or two characters, matching the two-character prefixes
            // this class writes.
            if ((aPrefix.length() < 1) || (aPrefix.length() > 2)) {
                printUsage();
                System.exit(2);
            }
        }
        else
            aPrefix = DEFAULT_COPY_PREFIX;

        boolean byProgram = false;

        if (theArgs.hasArg(SplitterArgs.SPLIT_BY_PROGRAM_OPTION))
            byProgram = true;

        long start = System.currentTimeMillis();

        try {
            int fCount = splitFile(aPrefix, aLineLimit, new File(fName), byProgram);

            if (fCount > 0)
                System.out.println(NdStrings.formatWith2Args("GeneratedCodeSplit",
                        new Integer(generatedFileCount),
                        new Integer(fCount - generatedFileCount + 1)));
        }
        catch (FileNotFoundException ffe) {
            System.out.println(NdStrings.formatWith1Arg("FileNotFound", fName));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (NdSystemProperties.isDebugModeEnabled())
            System.out.println("total elapsed time: " +
                ((System.currentTimeMillis() - start) / (float)1000));
    }

/**
 * Show the format for using this utility as a string.
 */

    private static void printUsage() {
        String cname = "java " + NdCobolCodeSplitter.class.getName();

        if (NdDotNETLib.isDotNETSupportEnabled())
            cname = "NdCobolCodeSplitter";

        System.out.println(NdStrings.formatWith1Arg("UsageNdCobolCodeSplitter",
                cname));
    }

/**
 * The command-line reader used to parse user input.
 */

    static class SplitterArgs extends NdAdvancedCommandLineUtil {
        static final String FILE_OPTION = "-file";
        static final String LINE_LIMIT_OPTION = "-linelimit";
        static final String COPY_PREFIX_OPTION = "-copyfileprefix";
        static final String SPLIT_BY_PROGRAM_OPTION = "-splitbyprogram";
        private static final String[] ALLOWED_OPTIONS = { FILE_OPTION,
                LINE_LIMIT_OPTION, SPLIT_BY_PROGRAM_OPTION, COPY_PREFIX_OPTION };

        protected SplitterArgs(String[] args) {
            super(args);
        }

        @Override
        protected String[] getAllowedArgNames() {
            return ALLOWED_OPTIONS;
        }
    }
}
