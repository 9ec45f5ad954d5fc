package com.quarilix.util;

import java.io.IOException;

/**
 * Starts a module as a separate process and returns a handle to it.
 */
public interface CallDispatcher
{
  /**
   * @param host          The name of the host to run this method.
   * @param options       The options to send to the module.
   * @param args          The arguments to pass to the module.
   * @param dir           The working directory to use.
   * @return              The <code>ProcessFacade</code> of the spawned process.
   * @exception           IOException if some I/O error occurs.
   */
  public ProcessFacade execute(String host, String[] options, String[] args, String dir) 
      throws IOException;

  /**
   * Takes the same parameters as execute but targets the remote host path.
   */
  public ProcessFacade executeRemote(String host, String[] options, String[] args, String dir) 
      throws IOException;

}
