package com.quarilix.util;

/**
 * Names a web context by its name and path.
 */
public interface NdWebContext
{
    public String getContextName();

    public String getContextPath();

}
