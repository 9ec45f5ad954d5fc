package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;

import java.io.Serializable;

/**
 * A serializable configuration item that, through the
 * <code>NdDynObjFilePathConsumer</code> interface, can remap its file paths
 * to a new base file path.
 */
public interface NdConfigurationItem extends NdDynObjConfigItem,
    NdDynObjFilePathConsumer, Serializable
{
}
