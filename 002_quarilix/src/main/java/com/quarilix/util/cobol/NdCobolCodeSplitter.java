package com.quarilix.util.cobol;

import com.quarilix.codegen.NdFileObject;
import com.quarilix.codegen.NdFileProvider;
import com.quarilix.codegen.NdFileProviderFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.CompressedString;
import com.quarilix.util.NdAdvancedCommandLineUtil;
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

// COBOL Code Splitter Utility
//
// Breaks up large source code into multiple COPY files by splitting it after a set number of lines,
// based on the ID Division line of the COBOL program.
public class NdCobolCodeSplitter
{
    // Private COBOL Constants

    private static final String COPY_STATEMENT = "        Copy ";
    private static final String COPYBOOK_EXT = ".cpy";
    private static final String SOURCE_EXT = ".cbl";
    private static final String ID_DIVISION = "ID Division";

    /**
     * Used when the caller passes a line limit of zero or less on the plain line-splitting paths.
     */
    private static final int DEFAULT_LINE_LIMIT = 100000;


    // Private Lang Constants
    private static final String PROGRAM_ID = "Program-ID.";
    private static final String END_PROGRAM = "End Program";

    private static final String BASE36_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DEFAULT_COPY_PREFIX = "BA";


    private int lineLimit;

    /**
     * This is static state shared by all calls and all instances. Once it is set by
     * writeProgramChunks it persists, and is prepended to every later sub-source that has a
     * nonzero file number.
     */
    private static String programHeader = "";

    private String copyPrefix;
    /**
     * This is static and is reset by splitLines and by main, so concurrent splits would corrupt
     * the count that main reports.
     */
    private static int generatedFileCount = 0;

    //
    // Constructor
    //

    public NdCobolCodeSplitter(String prefix, int iLimit)
    {
        copyPrefix = prefix;
        lineLimit = iLimit;
    }


    //
    // Public Methods
    //

    public int split(File file) throws Exception
    {
        return split(copyPrefix, lineLimit, file);
    }


    public static int split(String sCopyFilePrefix, int lineLimit, File fileObj) throws IOException
    {
        return splitFile(sCopyFilePrefix, lineLimit, fileObj, false);
    }

    public static int splitByProgram(String sCopyFilePrefix, int lineLimit, File fileObj) throws IOException
    {
        return splitFile(sCopyFilePrefix, lineLimit, fileObj, true);
    }

    private static int splitFile(String sCopyFilePrefix, int lineLimit, File fileObj, boolean bSplitMultiplePrograms) throws IOException
    {
        int iLineCount = 0;
        if (bSplitMultiplePrograms)
        {
            // In program mode a limit of zero means each program chunk is written whole, with no
            // further line splitting.
            if (lineLimit <= 0)
            {
                lineLimit = 0;
            }
        }
        else
        {
            if (lineLimit <= 0) lineLimit = DEFAULT_LINE_LIMIT;
            // Count the lines in original file
            InputStream shFile = new FileInputStream(fileObj);
            iLineCount = countLines(shFile);
            // If the file is short enough, it returns before the rename, so the original file is
            // left untouched.
            if (iLineCount <= lineLimit) return 0;
            shFile.close();
        }

        // rename the original files
        String sInputFileName = fileObj.getPath();
        File tmpFile = new File(sInputFileName + ".old");
        // The original is moved to ".old" first so the output can be written under the original
        // path; the ".old" copy is deleted once the split finishes.
        tmpFile.delete();
        fileObj.renameTo(tmpFile);
        // open the buffered reader
        BufferedReader brDir = new BufferedReader(new FileReader(tmpFile));
        int iSplits = splitReader(iLineCount, lineLimit, sInputFileName, sCopyFilePrefix, brDir, bSplitMultiplePrograms);
        // cleanup
        brDir.close();
        tmpFile.delete();

        return iSplits;
    }


    public static int split(String sCopyFilePrefix, int lineLimit, String fileResource, String sCobolFilePath) throws IOException
    {
        // Create the file provider
        File f = new File(sCobolFilePath);
        NdFileProvider fp = new NdFileProviderFactory().createFileProvider();
        fp.setLocation(f.getParent());
        // rename the original files
        File tmpFile = new File(sCobolFilePath + ".old");
        // This clears a leftover ".old" from an earlier run so the rename can succeed.
        tmpFile.delete();
        new File(sCobolFilePath).renameTo(tmpFile);
        // Start the file splitting
        int iSplits = split(sCopyFilePrefix, lineLimit, fileResource, fp, f.getName());
        tmpFile.delete();

        return iSplits;
    }


    // Writes the output to "[sCopyFilePrefix].cbl"
    public static int split(String sCopyFilePrefix, int lineLimit, String fileResource, NdFileProvider fp) throws IOException
    {
        return split(sCopyFilePrefix, lineLimit, fileResource, fp, sCopyFilePrefix + SOURCE_EXT);
    }


    public static int split(String sCopyFilePrefix, int lineLimit, Vector chunks, NdFileProvider fp, String sOutputFileName, boolean bSplitMultiplePrograms)
                                                                                                                throws IOException
    {
        // Chunks go straight to program writing here; otherwise they are joined back into one
        // string and line-split.
        if (bSplitMultiplePrograms) return writeProgramChunks(lineLimit, fp, sCopyFilePrefix, chunks, sOutputFileName);

        return split(sCopyFilePrefix, lineLimit, joinChunks(chunks), fp, sOutputFileName);
    }


    // Uses a string of file resource to represent the contents of the COBOL source
    // @param  sCopyFilePrefix        Prefix used in generated copy statements and copy file names
    // @param  lineLimit    Number of lines at which to split into new files
    // @param  fileResource    The contents of the original input program
    // @param  fp      Provider used to generate the files
    // @param  sOutputFileName     name of the new source file
    //            If the input is split, the copy files are named like:
    //                [sCopyFilePrefix]1.cpy
    //                [sCopyFilePrefix]2.cpy
    //            and the new source contains a matching Copy statement for each of them.
    public static int split(String sCopyFilePrefix, int lineLimit, String fileResource, NdFileProvider fp,
                                                                                String sOutputFileName) throws IOException
    {
        int iCopyCntr;
        if (lineLimit <= 0) lineLimit = DEFAULT_LINE_LIMIT;

        // Check if the resource even needs to be split
        InputStream shFile = new ByteArrayInputStream(fileResource.getBytes());
        int iLineCount = countLines(shFile);
        // Input within the limit is still written out to sOutputFileName unchanged, and the call
        // returns 0 splits.
        if (iLineCount <= lineLimit)
        {
            // Write the file as is, copying everything from the original
            NdFileObject write_fh = fp.getFileForOutput(null, sOutputFileName);
            PrintWriter wrOutput = new PrintWriter(write_fh.openWriter(null));
            wrOutput.print(fileResource);
            write_fh.close();
            return 0;
        }
        shFile.close();

        // Open up the reader
        BufferedReader brInput = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileResource.getBytes())));
        iCopyCntr = splitLines(iLineCount, lineLimit, fp, sCopyFilePrefix, brInput, sOutputFileName);

        // cleanup
        brInput.close();

        return iCopyCntr;
    }


    // Private Methods - Split a File into Chunk

    private static int splitReader(int iLineCount, int lineLimit, String sInputFileName, String sCopyFilePrefix, BufferedReader brInput, boolean bSplitMultiplePrograms)
                                                                                                                                    throws IOException
    {
        File f = new File(sInputFileName);
        NdFileProvider fp = new NdFileProviderFactory().createFileProvider();
        fp.setLocation(f.getParent());

        int iCopyCntr = 0;
        if (bSplitMultiplePrograms)
        {
            iCopyCntr = splitByProgramReader(lineLimit, fp, sCopyFilePrefix, brInput, f.getName());
        }
        else iCopyCntr = splitLines(iLineCount, lineLimit, fp, sCopyFilePrefix, brInput, f.getName());

        return iCopyCntr;
    }


    // Splits up the input file into multiple smaller ones
    // Copying into copy files starts at the first ID Division line, and a new copy file is begun
    // every lineLimit lines. Within the last 100 lines of the input, the marker line ends the copying
    // and the remaining lines go back into the source file.
    private static int splitLines(int iLineCount, int lineLimit, NdFileProvider fp, String sBaseName, BufferedReader brInput, String sOutputFileName)
                                                                                                                    throws IOException
    {
        NdFileObject write_fh;
        NdFileObject copy_fh = null;
        PrintWriter wrOutput;
        PrintWriter wrCurrent;

        int iCopyCntr = 0;
        int iLineCntr = 0;
        int iThisLine = 0;

        boolean isSuffOld = false;

        // Resets the static count that main uses to report how many source files were generated.
        generatedFileCount = 1;

        // Open the new source file
        write_fh = fp.getFileForOutput(null, sOutputFileName);
        wrOutput = new PrintWriter(write_fh.openWriter(null));
        wrCurrent = wrOutput;

        while (true)
        {
            String thisline = brInput.readLine();
            // Counts from 1, so the first line always stays in the source file and is never
            // checked for the ID Division marker.
            iThisLine++;

            // End of File
            if (thisline == null)
            {
                if (isSuffOld) copy_fh.close();
                write_fh.close();
                break;
            }

            // Skip the first line; only before any copy file was started
            if ((!isSuffOld && iThisLine > 1) && iLineCntr == 0)
            {
                // If this line is an Identification Division, then
                //    open a new copy file receiving the output
                //    of any new lines
                if (thisline.lastIndexOf("ID Division") > 0)
                {
                    // From the first ID Division onward, lines go into copy files, and the source
                    // receives a Copy statement in their place.
                    isSuffOld = true;
                    ++iCopyCntr;
                    wrCurrent.println(COPY_STATEMENT + sBaseName + iCopyCntr + ".");
                    copy_fh = fp.getFileForOutput(null, sBaseName + iCopyCntr + COPYBOOK_EXT);
                    wrCurrent = new PrintWriter(copy_fh.openWriter(null));
                    wrCurrent.println(thisline);
                    iLineCntr = 1;
                }
                else
                {
                    wrCurrent.println(thisline);
                }
            }
            // Near the end of the input, at the marker line,
            // close the current split file, and return to the Cobol Source File
            // receiving the output
            else if ((isSuffOld && (iThisLine + 100) >= iLineCount) && thisline.lastIndexOf("Fbfngeta") > 0)
            {
                // Only within the last 100 lines does the marker line end the copying. For
                // example, with 1000 lines this applies from line 900 on, and that line and all
                // lines after it return to the source.
                copy_fh.close();
                wrCurrent = wrOutput;
                wrCurrent.println("");
                wrCurrent.println(thisline);
                isSuffOld = false;
            }
            // If the current file is sufficiently large, then
            // close the current split file, and open a new one receiving the output
            else if (isSuffOld && iLineCntr >= lineLimit)
            {
                ++iCopyCntr;
                // The Copy statement goes to the source writer rather than the copy file, so the
                // copy files themselves never nest.
                wrOutput.println(COPY_STATEMENT + sBaseName + iCopyCntr + ".");
                copy_fh.close();
                copy_fh = fp.getFileForOutput(null, sBaseName + iCopyCntr + COPYBOOK_EXT);
                wrCurrent = new PrintWriter(copy_fh.openWriter(null));
                wrCurrent.println(thisline);
                iLineCntr = 1;
            }
            else if (isSuffOld && iLineCntr < lineLimit)
            {
                // Each copy file holds at most lineLimit lines; the next line past the limit
                // starts a new file.
                wrCurrent.println(thisline);
                ++iLineCntr;
            }
            else
            {
                wrCurrent.println(thisline);
            }
        }
        return iCopyCntr;
    }

    /**
     * Reads the stream to the end and closes it, so the caller cannot reuse it afterward.
     */
    private static int countLines(InputStream stream) throws IOException
    {
        long startTime = System.currentTimeMillis();
        int iLineCount = 0;
        BufferedReader brDir = new BufferedReader(new InputStreamReader(stream));
        while (brDir.readLine() != null)
        {
            iLineCount++;
        }
        brDir.close();
        if (NdSystemProperties.isDebugModeEnabled())
            System.out.println("count lines elapsed: " + ((System.currentTimeMillis() - startTime) / 1000.0f));

        return iLineCount;
    }


    // Split up one or more programs within a single file into chunks, ending a chunk at each
    // "End Program" line. A second ID Division before the first program has ended also starts a new chunk.
    private static int splitByProgramReader(int iDirtySplitFileBuffSize, NdFileProvider fp, String sBaseName, BufferedReader brInput, String outputFileBaseName)
                                                                                                                                throws IOException
    {
        StringWriter swOutputChunk = new StringWriter();
        PrintWriter wrOutputChunk  = new PrintWriter(swOutputChunk);
        Vector      vChunks        = new Vector();

        int     iIdCount      = 0;
        boolean bIncludeFirst = true;
        int     iSplitEndPnt  = 0;
        while (true)
        {
            String thisline = brInput.readLine();

            // End of File
            if (thisline == null)
            {
                // If the second-ID split never happened, the trailing text is kept as the last
                // chunk. If it did happen, any text after the last End Program is dropped.
                if (iSplitEndPnt == 0)
                {
                    flushChunk(vChunks, swOutputChunk);
                    resetWriter(swOutputChunk);
                }
                break;
            }

            // Check for new Id Division to detect multiple programs in source
            if (thisline.lastIndexOf(ID_DIVISION) > 0)
            {
                iIdCount ++ ;
                // A second ID Division before the first End Program means nested programs. The
                // text so far becomes the header chunk, and copy suppression is turned off
                // globally.
                if (iIdCount == 2)
                {
                    if (bIncludeFirst)
                    {
                        iSplitEndPnt = 1;
                        // Enable program splitting and split out the existing chunks so far
                        NdSystemProperties.setGenerateSuppressSubprogramCopy(false);
                        flushChunk(vChunks, swOutputChunk);
                        resetWriter(swOutputChunk);
                    }
                }
            }

            wrOutputChunk.println(thisline);

            // Check for end
            if (thisline.lastIndexOf(END_PROGRAM) > 0)
            {
                flushChunk(vChunks, swOutputChunk);
                resetWriter(swOutputChunk);

                // Once the first program ends while it is the only one seen, a later second ID
                // Division no longer forces an early split.
                if (iIdCount == 1) bIncludeFirst = false;
            }
        }
        return writeProgramChunks(iDirtySplitFileBuffSize, fp, sBaseName, vChunks, outputFileBaseName);
    }


    private static int writeProgramChunks(int iDirtySplitFileBuffSize, NdFileProvider fp, String sBaseName, Vector vChunks, String outputFileBaseName) throws IOException
    {
        // Strip the extension from the name of the output file
        int iDot = outputFileBaseName.lastIndexOf(".");
        String sHdrName = outputFileBaseName;
        if (iDot != -1) sHdrName = outputFileBaseName.substring(0, iDot);

        // Generate the program header that will be prepended to each chunk
        if (NdSystemProperties.isGenerateSuppressSubprogramCopy())
        {
            String sFileHdr = getChunk(vChunks, 0);
            // indexOf returns -1 when "PROCESS" is absent, which also passes this test. The header
            // is the text before the first "ID Division".
            if (sFileHdr.indexOf("PROCESS") < 50)
                programHeader = sFileHdr.substring(0, sFileHdr.indexOf("ID Division"));
        }

        // Finally do the work of dumping things...
        return writeSplitFiles(iDirtySplitFileBuffSize, fp, vChunks, sHdrName, 0);
    }


    private static int writeSplitFiles(int iDirtySplitFileBuffSize, NdFileProvider fp, Vector vPages, String sNewSource, int iFileNum) throws IOException
    {
        NdFileObject write_fh;
        PrintWriter wrOutput;
        int iCopyCntr = 0;

        String sNewCopyBookName;
        // The first chunk and the last chunk are the head and tail of the new source, so only the
        // middle chunks become copy files. With fewer than two chunks there are no copy files.
        String[] sCopyName = new String[Math.max(0, vPages.size() - 2)];

        for (int iPage = 1; iPage < vPages.size() - 1; iPage++)
        {
            // With a line limit, split this chunk again into smaller pieces
            if (iDirtySplitFileBuffSize != 0)
            {
                Vector vSubChunks = chunkLines(iDirtySplitFileBuffSize, getChunk(vPages, iPage));
                String sSubSourceName = programName(getChunk(vSubChunks, 0));
                // The sub-chunks are written recursively with a limit of 0. Because the file
                // number is nonzero, the sub-source is written as a .cpy file named after the
                // chunk's Program-ID.
                iCopyCntr += writeSplitFiles(0, fp, vSubChunks, sSubSourceName, iPage);
                sCopyName[iPage - 1] = sSubSourceName;
                // Set counter for current generated file
                iCopyCntr ++ ;
            }
            else
            {
                // The copy file name will be based on the Program-ID statement
                String sPageText = getChunk(vPages, iPage);
                // If no Program-ID is found, the name is the source base name plus a base-36 page
                // id.
                sNewCopyBookName = extractProgramName(sPageText, sNewSource + base36Id(iPage));
                sCopyName[iPage - 1] = sNewCopyBookName;
                // Open the new copy file
                write_fh = fp.getFileForOutput(null, sNewCopyBookName + COPYBOOK_EXT);
                wrOutput = new PrintWriter(write_fh.openWriter(null));
                // Output all the lines
                wrOutput.println(sPageText);
                write_fh.close();
                // Set counter for current generated file
                iCopyCntr ++ ;
            }
        }


        String sFileExt = COPYBOOK_EXT;

        // if splitting complete, then set filename to sNewSource + '.cbl' extension
        if (iFileNum == 0 || NdSystemProperties.isGenerateSuppressSubprogramCopy())
        {
            sFileExt = SOURCE_EXT;
            // Count the generated source file
            generatedFileCount ++ ;
        }

        // Open the new copy file
        write_fh = fp.getFileForOutput(null, sNewSource + sFileExt);
        wrOutput = new PrintWriter(write_fh.openWriter(null));
        // Generate the proper header information
        if (iFileNum != 0 && programHeader.length() != 0) wrOutput.println(programHeader);
        wrOutput.println(getChunk(vPages, 0));
        // loop to output the copy statements
        for (int k = 0; k < sCopyName.length; k++)
        {
            // In suppressed mode the top-level source gets no Copy statements, only its head and
            // tail chunks.
            if ((iFileNum != 0 || !NdSystemProperties.isGenerateSuppressSubprogramCopy())) wrOutput.println(COPY_STATEMENT + sCopyName[k] + ".");
        }
        if (vPages.size() > 1) wrOutput.println(getChunk(vPages, vPages.size() - 1));
        write_fh.close();

        return iCopyCntr;
    }



    // This procedure takes the incoming string file contents (COBOL source) and breaks it into at most
    // line limit sized Chunks, followed by a chunk holding an empty line
    private static Vector chunkLines(int iLineLimit, String fileContent) throws IOException
    {
        byte []byteStream1  = fileContent.getBytes();
        ByteArrayInputStream wInput = new ByteArrayInputStream(byteStream1);
        BufferedReader brInput = new BufferedReader(new InputStreamReader(wInput));

        StringWriter swOutputChunk = new StringWriter();
        PrintWriter  wrOutputChunk = new PrintWriter(swOutputChunk);
        Vector   vChunks       = new Vector();
        int iThisLine = 0;

        while (true)
        {
            String thisline = brInput.readLine();
                // End of File
            if (thisline == null)
            {
                // Always finishes with a chunk holding only an empty line. writeSplitFiles uses
                // this as the tail, so every real chunk falls in the middle range.
                flushChunk(vChunks, swOutputChunk);
                resetWriter(swOutputChunk);
                wrOutputChunk.println("");
                flushChunk(vChunks, swOutputChunk);
                resetWriter(swOutputChunk);
                break;
            }

                // Check for the line limit
            if (++iThisLine > iLineLimit)
            {
                flushChunk(vChunks, swOutputChunk);
                resetWriter(swOutputChunk);
                iThisLine = 0;
            }

            wrOutputChunk.println(thisline);
        }
        return vChunks;
    }


    private static CompressedString compressChunk(String stringValue)
    {
        CompressedString encodedValue = new CompressedString(stringValue);
        encodedValue.compress();
        return encodedValue;
    }


    private static String decompressChunk(CompressedString encodedValue)
    {
        encodedValue.uncompress();
        return encodedValue.toString();
    }


    private static int flushChunk(Vector vChunks, StringWriter swOutputChunk)
    {
        String sTmpBuff = swOutputChunk.getBuffer().toString();
        // Empty buffers are not stored, so a run of boundaries never produces an empty chunk.
        if (sTmpBuff.length() == 0) return -1;
        vChunks.addElement(compressChunk(sTmpBuff));
        return vChunks.size() - 1;
    }

    private static String getChunk(Vector vPages, int iPage)
    {
        return decompressChunk((CompressedString)vPages.elementAt(iPage));
    }

    private static String joinChunks(Vector vPages)
    {
        StringBuffer buff = new StringBuffer();
            for (int iPage = 0; iPage < vPages.size(); iPage++)
                buff.append(getChunk(vPages, iPage));
        return buff.toString();
    }


    private static String programName(String sBuff)
    {
        return extractProgramName(sBuff, "");
    }

    private static String extractProgramName(String sBuff, String sNoName)
    {
        // search Chunk to extract Program-ID name
        if (sBuff.indexOf(PROGRAM_ID) == -1) return sNoName;
        int iSeriesNameStart = sBuff.indexOf(PROGRAM_ID) + PROGRAM_ID.length();
        String sIdBuff = sBuff.substring(iSeriesNameStart);
        // The name runs up to the first period after "Program-ID."; if no period follows, indexOf
        // returns -1 and substring throws.
        int iSeriesNameEnd = sIdBuff.indexOf(".") + iSeriesNameStart;
        String sSeriesName = sBuff.substring(iSeriesNameStart, iSeriesNameEnd).trim();
        // A trailing "Is Common" clause is stripped so it does not become part of the file name.
        if (sSeriesName.indexOf("Is Common") > -1)
        {
            int iSrcName = sSeriesName.indexOf("Is Common");
            sSeriesName = sSeriesName.substring(0, iSrcName).trim();
        }
        return sSeriesName;
    }


    private static String base36Id(int iFileNum){
        return NdCobolNames.getBase36ID(iFileNum);
    }

    private static void resetWriter(StringWriter swOutputChunk)
    {
        swOutputChunk.getBuffer().setLength(0);
    }


    // Main routine, for running from command line
    public static void main(String[] args)
    {
        SplitterArgs cmdArgs = new SplitterArgs(args);
        if (cmdArgs.getExtraArgs() != null)
        {
            printUsage();
            System.exit(2);
        }

        generatedFileCount = 0;

        String sCobolFileName = null;

        int iLineLimit = 0;
        String sCopyFilePrefix = null;

        if (cmdArgs.hasArg(SplitterArgs.FILE_ARG))
        {
            String svalue = (String) cmdArgs.getArgValue(SplitterArgs.FILE_ARG);
            // Forward slashes in the path are converted to the local separator.
            sCobolFileName = svalue.trim().replace('/', File.separatorChar); // UNIX default
        }

        if (cmdArgs.hasArg(SplitterArgs.LINE_LIMIT_ARG))
        {
            String limitString = (String)cmdArgs.getArgValue(SplitterArgs.LINE_LIMIT_ARG);
            limitString = limitString.trim();

            try
            {
                iLineLimit = new Integer(limitString).intValue();
            }
            catch (Exception e)
            {
                printUsage();
                System.exit(2);
            }
        }

        if (cmdArgs.hasArg(SplitterArgs.COPY_PREFIX_ARG))
        {
            sCopyFilePrefix = (String)cmdArgs.getArgValue(SplitterArgs.COPY_PREFIX_ARG);
            sCopyFilePrefix = sCopyFilePrefix.trim();
            // ensure length is correct
            if ((sCopyFilePrefix.length() < 1) || (sCopyFilePrefix.length() > 2))
            {
                printUsage();
                System.exit(2);
            }
        }
        else
        {
            sCopyFilePrefix = DEFAULT_COPY_PREFIX;
        }


        boolean bSplitMulitplePrograms = false;

        if (cmdArgs.hasArg(SplitterArgs.SPLIT_BY_PROGRAM_ARG))
        {
            bSplitMulitplePrograms = true;
        }

        long startTime = System.currentTimeMillis();
        try
        {
            int iSplits = splitFile(sCopyFilePrefix, iLineLimit, new File(sCobolFileName), bSplitMulitplePrograms);
            // This reports the number of generated sources, and the remaining split count plus one
            // as the other figure.
            if (iSplits > 0)
                System.out.println(NdStrings.formatWith2Args("GeneratedCodeSplit", new Integer(generatedFileCount),
                                                                        new Integer(iSplits - generatedFileCount + 1)));
        }
        catch (FileNotFoundException e)
        {
            System.out.println(NdStrings.formatWith1Arg("FileNotFound", sCobolFileName));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (NdSystemProperties.isDebugModeEnabled())
            System.out.println("total elapsed time: " + ((System.currentTimeMillis() - startTime) / 1000.0f));
    }

    private static void printUsage()
    {
        String className = "java " + NdCobolCodeSplitter.class.getName();
        if (NdDotNETLib.isDotNETSupportEnabled() )
            className = "NdCobolCodeSplitter";

        System.out.println(NdStrings.formatWith1Arg("UsageNdCobolCodeSplitter", className));
    }


    // Helper class for command line arg validation
    static class SplitterArgs extends NdAdvancedCommandLineUtil
    {
        final static String FILE_ARG                = "-file";
        final static String LINE_LIMIT_ARG          = "-linelimit";
        final static String COPY_PREFIX_ARG         = "-copyfileprefix";
        final static String SPLIT_BY_PROGRAM_ARG    = "-splitbyprogram";


        private final static String[] ALLOWED_ARGS = {FILE_ARG, LINE_LIMIT_ARG, SPLIT_BY_PROGRAM_ARG, COPY_PREFIX_ARG};

        /**
         * Creates a NdAdvancedCommandLineUtil objects using the given command
         * line.
         *
         * @param   args     the command line being parsed
         */
        protected SplitterArgs(String[] args)
        {
            super(args);
        }

        protected String[] getAllowedArgNames()
        {
            return ALLOWED_ARGS;
        }
    }
}
