package com.quarilix.util;

/**
 * An item that is shown and moved by its name.
 */
public interface NdItem
{
    /**
     * The name used to show and move this item.
     */
    public String getItemName();
}
