/*
 * Singly linked node holding one channel item and a link to the following entry.
 */
package com.quarilix.system;

class NdChannelEntry
  {
  NdChannelEntry( final Object value )
    {
    this.value = value;
    }


  NdChannelEntry( final Object value, final NdChannelEntry next )
    {
    this.value = value;
    this.next = next;
    }


  Object value;


  NdChannelEntry next = null;
  }
