package com.quarilix.util;

/**
 * Represents a value exception type for values which are not available.
 * 
 */
public class NdUnavailableValueException extends NdValueException  {

/**
 * The message is always "unavailable"; the reason is kept separately and can be null.
 */
public NdUnavailableValueException(String reason) {
  super(unavailableStr);
  reasonText = reason;
}


public String toString() {
   // A null reason falls back to getPlainName for display.
   return (reasonText == null) ? getPlainName() : reasonText;
}

public final String reason() {
  return reasonText;
}

private String reasonText;

// message given to the value exception for unavailable values
public static final String unavailableStr = "unavailable";

}
