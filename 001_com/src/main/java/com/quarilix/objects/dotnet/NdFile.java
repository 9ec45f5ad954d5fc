package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides access to a platforms file system without the need for whoever wants it to know in advance what platform he's running on.
 */
public interface NdFile 
{
	/**
	 * @return String representing path name for this file
	 */
	public String getAbsolutePath();
	
	/**
	 * @return String representing canonical path for this file
	 * @throws java.io.IOException
	 */
	public String getCanonicalPath() throws IOException;
	
	/**
	 * @return name of file or directory
	 */
	public String getName();
	
	/**
	 * @return name of parent of file or directory
	 */
	public String getParent();
	
	/**
	 * @return String representing abstracted path name for this file
	 */
	public String getPath();
	
	/**
	 * @return hash code of this file
	 */
	public int hashCode();
	
	/**
	 * @return True if this object denotes an absolute path
	 */
	public boolean isAbsolute();

	/**
	 * @return True if this object refers to a directory
	 */
	public boolean isDirectory();

	/**
	 * @return True if this object denotes a file
	 */
	public boolean isFile();
	
	/**
	 * @return long value representing time of last modification of file or directory
	 */
	public long lastModified();
	
	/**
	 * Sets the last modified time of this object
	 * @param time the last modified time of this object
	 */
	public void setLastModified(long time);
	
	/**
	 * @return the length of this file, in bytes
	 */
	public long length();
	
	/**
	 * @return list of names in this directory
	 */
	public String[] list();
	

	/**
	 * @return True if this object can be read, false otherwise
	 */
	public boolean canRead();
	
	/**
	 * @return True if this object can be written to, false otherwise
	 */
	public boolean canWrite();
	
	/**
	 * Deletes this object, if it exists and is allowed
	 */
	public boolean delete();
	
	/**
	 * Tests this abstract path name for equality with the given object. 
	 * @param obj object to compare this object to
	 * @return boolean true if the given object is equal to this object, false otherwise.
	 */
	public boolean equals(Object obj);
	
	/**
	 * @return true if object denotes an existing file, directory or link
	 */
	public boolean exists();

	/**
	 * Creates a new directory named by this object
	 * @return True if the directory was created
	 */
	public boolean mkdir();

	/**
	 * @return String representation of this object 
	 */
	public String toString();
	
	/**
	 * Converts this object to a URL
	 * @return a URL object instance representing the path specified by this object
	 * @throws java.net.MalformedURLException
	 */
	public URL toURL() throws MalformedURLException;

}
