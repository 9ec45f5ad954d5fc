package com.quarilix.codegen;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A NdFileProvider backed by the local file system.
 */
public class NdStandardFileProvider  implements NdFileProvider {

	private String locationName;
	
	private File locationDir;
	
	/**
	 * Set location where files are looked for and stored.
	 */
	public void setLocation(String location) throws IOException{
		locationName = location;
		// Canonicalized so relative locations later resolve against a fixed directory; fails with
		// IOException if it cannot be resolved.
		locationDir = new File(location).getCanonicalFile();
	}
	
	/**
	 * Get current location for files or null.
	 */
	public String getLocation() {
		// Returns the canonical path, which may differ from the string given to setLocation.
		return locationDir == null ? null : locationDir.getAbsolutePath();
	}
	
	/**
	 * Get a handle for an input file with the given location and name.
	 */
	public NdFileObject getFileForInput(String location, String fileName) throws IOException {
		// Input and output handles are the same kind of object; only the caller's use differs.
		return new NdStandardFileObject(getFile(location, fileName));
	}
	
	/**
	 * Get a handle for an output file with the given location and name.
	 */
	public NdFileObject getFileForOutput(String location, String fileName) throws IOException {
		return new NdStandardFileObject(getFile(location, fileName));
	}
	
	/**
	 * List files in the given location.
	 */
	public NdFileObject[] list(String location) throws IOException {
		File dir = getLocation(location);
		// dir.list() gives null if the location is not a readable directory, and that null is
		// returned to the caller.
		String[] fileNames = dir.list();
		if (fileNames == null) {
			return null;
		}
		Vector fileObjects = new Vector(fileNames.length);
		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(dir, fileNames[i]);
			// Subdirectories are skipped; only plain entries become file objects.
			if (!file.isDirectory()) {
				fileObjects.addElement(getFileForInput(location, fileNames[i]));
			}
		}
		NdFileObject[] files = new NdFileObject[fileObjects.size()];
		fileObjects.copyInto(files);
		return files;
	}
	
	protected File getFile(String location, String fileName) throws IOException {
		File file = getLocation(location);
		if (file == null) {
			// With no location set anywhere, the name resolves against the working directory.
			return new File(fileName);
		} else {
			return new File(file, fileName);
		}
	}
	
	protected File getLocation(String location) throws IOException {
		if (location != null) {
			File file = new File(location);
			// Absolute locations are used as given; relative ones resolve under locationDir, or
			// the working directory when no location was set.
			if (file.isAbsolute()) {
				return file;
			}
			return new File(locationDir, location);
		}
		return locationDir;
	}

}
