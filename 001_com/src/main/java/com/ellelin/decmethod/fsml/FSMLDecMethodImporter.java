/*
 * Command-line entry point that imports the FSML file named after the -fsml flag, reports whether
 * the import recorded any messages, prints those messages, and then strips empty range-condition
 * levels from the imported DAG. Arguments go into a small helper that checks for flags and returns
 * the value after one. The process exits with status 2 on no arguments, an empty path or any
 * exception, and with status 0 when -help is given.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecisionMethod;

import java.util.Vector;

/**
 * Class to import an FSML file
 */
public class FSMLDecMethodImporter {

	/**
	 * Prints usage of command
	 */
	private static void printUsage() {
		String usage = 
			"-fsml filename" + "     " + "Fully qualified path to fsml file to import." + "\n" +
                        " -help" + "              " + "This help.";
    
	Class cls = FSMLDecMethodImporter.class;
		String className = cls.getName();
		System.out.println("Usage FSML2DAG Importer:\n " + usage);
	} 
	
	/**
	 * Container to parse command arguments
	 */
	static class Arguments {

		protected Arguments(String[] args) {
			for (int i = 0; i < args.length; i++) {
				this.arguments.addElement(args[i]);
			}
		}
		
		protected boolean hasArgument(String lookingfor) {
			return this.arguments.contains(lookingfor);
		}
		
		protected String getArgumentAfter(String lookingfor) {
			// With a repeated flag the last one wins: for -fsml a -fsml b the value is b.
			int index = this.arguments.lastIndexOf(lookingfor);
			index++;
			// a flag given as the last argument has no value
			if (index >= this.arguments.size()) {
				return "";
			}
			return (String)this.arguments.elementAt(index);
		}

		Vector arguments = new Vector();
		static final String FSML_FLAG = "-fsml";
                static final String HELP_FLAG = "-help";
	}

	/**
	 * Main entry point
	 * @param args command arguments
	 */
	public static void main(String[] args) {
	
		if (args.length < 1) {
			printUsage();
			System.exit(2);
		}

		Arguments parms = new Arguments(args);
		String fsmlPath = null;
		if (parms.hasArgument(Arguments.FSML_FLAG)) {
			String arg = parms.getArgumentAfter(Arguments.FSML_FLAG);
			fsmlPath = arg.trim();
		}
                // Checked after the path is read but before it is validated, so -help alone prints
                // usage and exits 0 instead of failing on the missing path.
                if (parms.hasArgument(Arguments.HELP_FLAG)) {
                  printUsage();
                  System.exit(0);
                  
                }
		if (fsmlPath == null || fsmlPath.length() == 0) {
			printUsage();
			System.exit(2);
		}
		
		FSMLDecMethodImportAPI importer = new FSMLDecMethodImportAPI();
		DecisionMethod fsmlDM = null;
		try {
			fsmlDM = importer.importStrategy(fsmlPath);			
			
			// The import can return normally and still have recorded messages; any message at all
			// counts as an unsuccessful import here.
			if (importer.getMessages().length > 0) {
                                System.out.println("FSML Unsuccessful Import: " +  fsmlPath);
			}
			else {
                                System.out.println("FSML Successfully Imported: " +  fsmlPath);
			}
			
			for (int i = 0; i < importer.getMessages().length; i++) {
				System.out.println(importer.getMessages()[i]);
			}
                        
                        // Remove unused levels.
                        ((FSMLDecMethod) fsmlDM).removeUnusedLevels();
                        
		} catch (Exception e) {
			System.out.println(e.getMessage());
			for (int i = 0; i < importer.getMessages().length; i++) {
				System.out.println(importer.getMessages()[i]);
			}
			e.printStackTrace();
			System.exit(2);
		}
	}
}
