/*
 * Unchecked exception NdStringsLoader throws when a strings properties bundle cannot be found,
 * optionally with its cause.
 */
package com.quarilix.util;

public
class NdStringsResourceFileNotFoundException extends NdWrappedRuntimeException {

  public NdStringsResourceFileNotFoundException( Throwable target )
  {
    super( target );
  }

  public NdStringsResourceFileNotFoundException( String msg, Throwable target )
  {
    super( msg, target );
  }

}
