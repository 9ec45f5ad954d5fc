/*
 * Event whose source and contents are the same string, read back through getContents; EventObject
 * rejects a null string.
 */
package com.quarilix.system;

import java.util.EventObject;

public class NdStringWriterEvent
    extends EventObject
{
  public NdStringWriterEvent(String contents)
  {
    super(contents);
    this.contents = contents;
  }

  public String getContents()
  {
    return this.contents;
  }

  private String contents;
}
