package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

// This class is an exception that wraps another exception.
public class WrappedCheckedException extends NdWrappedException
{
  // Constructs a wrapper without anything to wrap.
  public WrappedCheckedException()
  {
    super();
  }

  // Constructs a wrapper with a message.
  public WrappedCheckedException(String message)
  {
    super(message);
  }

  // Constructs a wrapper with a source exception.
  public WrappedCheckedException(Exception exception)
  {
    super(exception);
  }

  // Constructs a wrapper with a message and source exception needing to be passed through.
  public WrappedCheckedException(String message, Exception exception)
  {
    super(message, exception);
  }

  // Access the source exception that was wrapped.
  public Exception getException()
  {
    // The cast assumes that the wrapped throwable is an Exception, which holds when it came from
    // these constructors.
    return (Exception)getSourceThrowable();
  }
}
