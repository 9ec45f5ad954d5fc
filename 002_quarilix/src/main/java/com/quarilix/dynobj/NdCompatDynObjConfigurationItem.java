/*
 * Adds nothing to NdDynObjConfigItem's old-style read and write methods.
 */
package com.quarilix.dynobj;

public interface NdCompatDynObjConfigurationItem extends NdDynObjConfigItem {
}
