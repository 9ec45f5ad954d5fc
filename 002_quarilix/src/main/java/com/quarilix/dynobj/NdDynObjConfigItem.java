/*
 * Old-style configuration item contract: read and write a resource without a loader or writer, and
 * choose which properties to include.
 */
package com.quarilix.dynobj;

public interface NdDynObjConfigItem {
    public abstract void readResource(NdDynObjObject resource);

    public abstract NdDynObjObject writeResource();
    
    public boolean useInConfig(String propName);
}
