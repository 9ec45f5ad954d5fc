/*
 * A command-line tool that rewrites a text file between the platform default encoding and UTF-8;
 * -reverse converts from UTF-8 back to the default encoding. Construction parses and checks the
 * arguments, then converts. The whole input is read line by line into memory and written out in
 * one call.
 */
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

class NdNative2UTF8 
{
	public static void main( String[] args ) {
		new NdNative2UTF8( args );
	}

	/**
	 * Constructing an instance performs the whole conversion, which is why main discards the
	 * object.
	 */
	public NdNative2UTF8( String[] args )
	{
		this.args = args;
		initialize();
	}

	private void initialize()
	{
		this.parseArguments();
		this.run();
	}

	private void printUsageAndExit()
	{
		System.out.println(
			"NdNative2UTF8 [-reverse] inputfile outputfile" );
		System.exit( 1 );
	}

	private void parseArguments()
	{
		// -reverse may appear anywhere; the first other argument is the input and the second the
		// output, and any further argument prints usage and exits.
		for( int i = 0; i < this.args.length; i++ ) {
			if ( this.args[ i ].equals( "-reverse" ) ) {
				this.reverse = true;
			}
			else if ( this.inputFile == null ) {
				this.inputFile = this.args[ i ];
			}
			else if ( this.outputFile == null ) {
				this.outputFile = this.args[ i ];
			}
			else {
				printUsageAndExit();
			}
		}
		if ( this.inputFile == null || this.outputFile == null ) {
			printUsageAndExit();
		}
		this.validateFiles();
	}

	private void validateFiles()
	{
		File f =
			new File( this.inputFile );
		if ( !f.exists() ) {
			System.out.println(
				"The input file '" + this.inputFile + "' does not exist" );
			System.exit( 1 );
		}
		f = new File( this.outputFile );
		// An output file that does not exist yet is allowed; only an existing, non-writable one is
		// rejected.
		if ( f.exists() && !f.canWrite() ) {
			System.out.println(
				"The output file '" + this.outputFile + "' is read only" );
			System.exit( 1 );
		}
	}

	private void run()
	{
		if ( this.reverse ) {
			this.convertFromUtf8();
		}
		else {
			this.convertToUtf8();
		}
	}

	/**
	 * Each line is rejoined with "\n", so "a\r\nb" becomes "a\nb\n": CRLF endings become LF and a
	 * final newline is always added. Errors only print a stack trace.
	 */
	private void convertToUtf8()
	{
		try {
			BufferedWriter bw;
			FileOutputStream fis;
			String s;
			StringBuffer content;
			String str;

			// Read native
			content = new StringBuffer();
			BufferedReader br =
				new BufferedReader( new FileReader( this.inputFile ) );

			str = br.readLine();

			while ( str != null ) {
				content.append(
					str + "\n" );
				str = br.readLine();
			}
			br.close();

			s = content.toString();

			// Write utf8

			fis =
				new FileOutputStream(
					this.outputFile );

			// "UTF8" is a charset alias that Java accepts for UTF-8.
			bw =
				new BufferedWriter( new OutputStreamWriter( fis, 
					"UTF8" ) );

			bw.write( s, 0, s.length() );
			bw.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private void convertFromUtf8()
	{
		try {
			BufferedReader br;
			StringBuffer content;
			String inputString;
			String outputString;

			// Read utf8
			content = new StringBuffer();

			br =
				new BufferedReader(
					new InputStreamReader(
						new FileInputStream( this.inputFile ),
						"UTF8" ) );

			inputString = br.readLine();

			while ( inputString != null ) {
				content.append(
					inputString + "\n" );
				inputString = br.readLine();
			}
			br.close();

			outputString = content.toString();

			// Write native

			BufferedWriter bw =
				new BufferedWriter(
					new FileWriter(
						this.outputFile ) );

			bw.write( outputString, 0, outputString.length() );
			bw.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private String[] args;
	private String inputFile       = null;
	private String outputFile      = null;
	private boolean reverse        = false;
}
