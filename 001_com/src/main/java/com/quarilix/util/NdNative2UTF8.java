package com.quarilix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Command-line tool that converts a file between the native encoding and UTF8.
 */
class NdNative2UTF8 {

    /**
     * The main() method for the class.
     */
    public static void main( String[] args ) {
        // All the work runs inside the constructor; invalid arguments end the JVM with exit code
        // 1.
        new NdNative2UTF8( args );
    }

    /**
     * The arguments passed to the program.
     */
    private String[] args;

    /**
     * To convert back to native or not.
     */
    private boolean reverse = false;

    /**
     * The path to the input file.
     */
    private String inputPath = null;

    /**
     * The path to the output file.
     */
    private String outputPath = null;

    /**
     * Constructor.
     */
    public NdNative2UTF8( String[] args ) {
        this.args = args;
        run();
    }

    /**
     * Parses the arguments and runs the conversion.
     */
    private void run() {
        parseArgs();
        convert();
    }

    /**
     * Prints the program's usage and exits.
     */
    private void printUsage() {
        System.out.println( "NdNative2UTF8 [-reverse] inputfile outputfile" );
        System.exit( 1 );
    }

    /**
     * Parses the arguments passed.
     */
    private void parseArgs() {
        // "-reverse" may appear at any position; the first other argument is the input file and
        // the second is the output file. A third path prints the usage message and exits.
        for( int i = 0; i < args.length; i++ ) {
            if( args[i].equals( "-reverse" ) ) {
                reverse = true;
            } else if( inputPath == null ) {
                inputPath = args[i];
            } else if( outputPath == null ) {
                outputPath = args[i];
            } else {
                printUsage();
            }
        }

        if( inputPath == null || outputPath == null ) {
            printUsage();
        }

        checkFiles();
    }

    /**
     * Checks the input and output files.
     */
    private void checkFiles() {
        File input = new File( inputPath );
        if( !input.exists() ) {
            System.out.println( "The input file '" + inputPath + "' does not exist" );
            System.exit( 1 );
        }
        File output = new File( outputPath );
        // A missing output file is accepted here and gets created later; only an existing file
        // that is read-only is rejected.
        if( output.exists() ) {
            if( !output.canWrite() ) {
                System.out.println( "The output file '" + outputPath + "' is read only" );
                System.exit( 1 );
            }
        }
    }

    /**
     * Converts the file to or from the native encoding.
     */
    private void convert() {
        if( reverse ) {
            convertFromUTF8();
        } else {
            convertToUTF8();
        }
    }

    /**
     * Converts the file from the native encoding to UTF8.
     */
    private void convertToUTF8() {
        try {
            // Read the input file and buffer it into a string
            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();
            String data = null;
            // FileReader and FileWriter use the platform default charset, which is the "native"
            // encoding in this tool.
            reader = new BufferedReader( new FileReader( inputPath ) );
            data = reader.readLine();
            while( data != null ) {
                // Each line is rewritten with "\n", so CRLF line endings become LF and a missing
                // final newline is added.
                buffer.append( data + "\n" );
                data = reader.readLine();
            }
            reader.close();

            String utf8string = buffer.toString();

            // Write to output file as UTF8
            BufferedWriter w = null;
            // Output is encoded with Java's "UTF8" charset alias, and no byte-order mark is
            // written.
            w = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( outputPath ), "UTF8" ) );
            w.write( utf8string, 0, utf8string.length() );
            w.close();

        } catch( Exception e ) {
            // Errors are only printed, so the process still exits normally and a partial output
            // file can be left behind.
            e.printStackTrace();
        }
    }

    /**
     * Converts the file from UTF8 to the native encoding.
     */
    private void convertFromUTF8() {
        try {
            // Read the input file and buffer it into a string
            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();
            String data = null;
            // The input is decoded as UTF8; any leading byte-order mark is kept as a character in
            // the output.
            reader = new BufferedReader( new InputStreamReader( new FileInputStream( inputPath ), "UTF8" ) );
            data = reader.readLine();
            while( data != null ) {
                buffer.append( data + "\n" );
                data = reader.readLine();
            }
            reader.close();

            String nativestring = buffer.toString();

            // Write to output file in the default charset
            BufferedWriter w = null;
            w = new BufferedWriter( new FileWriter( outputPath ) );
            w.write( nativestring, 0, nativestring.length() );
            w.close();

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
}
