/*
 * Event whose source is the `NdObjectReader` that fired it; `getReader` casts the source back.
 */
package com.quarilix.util;

import java.util.EventObject;

public class ReaderEvent extends EventObject
  {
  public ReaderEvent(NdObjectReader reader)
    {
    super(reader);
    }
  
  public NdObjectReader getReader()
    {
    return (NdObjectReader)getSource();
    }
  }
