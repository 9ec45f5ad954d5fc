package com.quarilix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * NdJarMerger is a 'main' (standalone utility) class that
 * allows you to merge several zip/jar files into a single
 * zip/jar file. You can specify the output file name
 * as well as an arbitrary sequence of input files to be
 * merged. If more than one file has the same zip/jar entry
 * name, only the entry from the file listed first is included.
 */
public final class NdJarMerger
{
	/**
	 * Usage is the output path followed by one or more input archives. On a name clash the entry
	 * from the earliest input wins, since later duplicates are skipped.
	 */
	public  static void main( String args[] ) 
	throws
		IOException
	{
		if ( args.length < 2 ) {
			System.out.println( NdStrings.getString( "JarMergerUsage" ) );
			System.exit( 1 );
		}
		File outFile = new File( args[ 0 ] );
		
		ZipOutputStream outZos = new ZipOutputStream( new FileOutputStream( outFile ) );

		Hashtable namesInserted = new Hashtable();

		// A failure on one input is reported and the loop moves on to the next input, so one bad
		// archive does not stop the merge.
		for ( int index = 1; index < args.length; index++ ) {
			try {
				ZipFile inZipFile = new ZipFile( args[ index ] );
		
				/*
				 * Loop through the zip entries within the inputstream
				 */
				Enumeration entries = inZipFile.entries();
				while( entries.hasMoreElements() ) {
					ZipEntry inZipEntry = (ZipEntry) entries.nextElement();
					String inEntryName = inZipEntry.getName();
		
					// The first archive to supply a name owns it, and later entries with the same
					// name are dropped.
					if (namesInserted.get(inEntryName) != null) {
						continue; // union: same file could be in different jars!
					}
					namesInserted.put(inEntryName, inEntryName);
		
					/*
					 * Read the zip entry's bytes from jar
					 */
					byte[] inBytes =NdIOUtil.readAllBytes( inZipFile.getInputStream( inZipEntry ) );
		
					/*
					 * Write the zip entry to  zip output stream
					 */
		
					outZos.putNextEntry( new ZipEntry( inEntryName ) );
					outZos.write( inBytes, 0, inBytes.length );
					outZos.closeEntry();
				}				
			}
			catch ( IOException ioe ) {
				System.err.println( "Error processing file " + args[ index ] + "\n" + ioe );
			}
		}
		// If an input fails part way through, the entries it already wrote stay in the output.
		outZos.close();
	}
}
