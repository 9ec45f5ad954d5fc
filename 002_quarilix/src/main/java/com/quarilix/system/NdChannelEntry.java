/*
 * Singly linked node holding one channel item and a link to the following node.
 */
package com.quarilix.system;

class NdChannelEntry
{
    Object value;
    NdChannelEntry next = null;
    
    NdChannelEntry(Object o)
    {
        value = o;
    }
    
    NdChannelEntry(Object o, NdChannelEntry entry)
    {
        value = o;
        next = entry;
    }
}
