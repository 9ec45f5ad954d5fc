/*
 * Wraps an array of classpath entry strings as a configuration item, which is read and written
 * through the loader and writer of its base class; the array is stored and returned as given and
 * may be null.
 */
package com.quarilix.dynobj;

/**
 * Holds the classpath entries of a configuration.
 */
public class NdClasspathConfig extends NdAbstractDynObjConfigurationItem {

    public NdClasspathConfig() {
    }

    public NdClasspathConfig(String[] classpathEntry) {
	this.classpathEntry = classpathEntry;
    }

    public String[] getClasspathEntry() {
	return this.classpathEntry;
    }

    public void setClasspathEntry(String[] classpathEntry) {
	this.classpathEntry = classpathEntry;
    }

    public String getClasspathEntry(int i) {
	return this.classpathEntry[i];
    }

    /**
     * Throws if no array has been set or if i is out of range.
     */
    public void setClasspathEntry(int i, String entry) {
	this.classpathEntry[i] = entry;
    }

    private String[] classpathEntry;
}
