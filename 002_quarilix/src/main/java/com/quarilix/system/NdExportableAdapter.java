/*
 * Declares paired export and unexport operations for implementing classes.
 */
package com.quarilix.system;

public interface NdExportableAdapter {
    void export();
    void unexport();
}
