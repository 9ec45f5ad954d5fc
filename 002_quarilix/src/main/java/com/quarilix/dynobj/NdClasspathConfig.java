/*
 * Holds a list of classpath entries as a configuration item. Reading and writing are inherited
 * from NdAbstractDynObjConfigurationItem. The array is stored by reference, with no null check.
 */
package com.quarilix.dynobj;

public class NdClasspathConfig extends NdAbstractDynObjConfigurationItem {

    public NdClasspathConfig() {
    }

    public NdClasspathConfig(String classpathEntry[]) {
        this.classpathEntry = classpathEntry;
    }

    public String[] getClasspathEntry() {
        return classpathEntry;
    }

    public void setClasspathEntry(String classpathEntry[]) {
        this.classpathEntry = classpathEntry;
    }

    public String getClasspathEntry(int n) {
        return classpathEntry[n];
    }

    public void setClasspathEntry(int n, String classpathEntry) {
        // The array must already be set, with n within its length.
        this.classpathEntry[n] = classpathEntry;
    }

    private String classpathEntry[];
}
