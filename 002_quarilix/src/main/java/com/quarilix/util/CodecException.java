/*
 * Checked exception for codec failures that only code in this package can construct.
 */
package com.quarilix.util;

public class CodecException extends Exception
  {
  CodecException(String msg)
    {
    super(msg);
    }
  }
