/*
 * Plugin error that can also carry other plugin errors, so a batch of failures is reported as one
 * exception whose message joins them all.
 */
package com.quarilix.plugin;

import com.quarilix.util.NdWrappedException;

import java.util.Vector;

/**
* Exception class for general plugin exceptions.
*/

public class NdPluginException extends NdWrappedException
{
  private Vector  wrappedPluginExceptions;
  private String  message;

  public NdPluginException()
  {
    this("");
  }

  public NdPluginException(Throwable e)
  {
    this("", e);
  }

  public NdPluginException(String msg)
  {
    super(msg);
    wrappedPluginExceptions = new Vector();
    message = msg;
  }

  public NdPluginException(String msg, Throwable e)
  {
    super(msg, e);
    wrappedPluginExceptions = new Vector();
    message = msg;

    // A plugin-exception cause is also recorded as wrapped, so its text appears in getMessage.
    if (e instanceof NdPluginException)
      addPluginException((NdPluginException)e);
  }

  public void addPluginException(NdPluginException e)
  {
    wrappedPluginExceptions.addElement(e);
  }

  public NdPluginException[] getWrappedPluginExceptions()
  {
    // Returns a fresh array; changing it does not affect the wrapped list.
    NdPluginException ret[] = new 
      NdPluginException[wrappedPluginExceptions.size()];
    wrappedPluginExceptions.copyInto(ret);
    return ret;
  }

  public String getMessage()
  {
    int nExc = wrappedPluginExceptions.size();
    if (nExc ==0)
      return super.getMessage();

    // With message "Errors" and wrapped messages "A" and "B" this yields "Errors:\nA:\nB". An
    // aggregate built with the no-argument constructor starts with ":\n". With nothing wrapped,
    // the superclass message is used instead.
    StringBuffer sb = new StringBuffer(message);
    for (int i=0; i<nExc; i++)
    {
      sb.append(":\n");
      sb.append(((NdPluginException)wrappedPluginExceptions.elementAt(i)).getMessage());
    }
    return sb.toString();
  }

}
