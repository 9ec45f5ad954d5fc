/*
 * Builds unchecked exceptions that carry a code and a message by cloning one static prototype and
 * setting both fields on the copy through private setters. getMessage overrides Throwable's, so
 * the stored message is what toString and printed traces show.
 */
package com.quarilix.util;

public class ErrorCodeException extends RuntimeException implements Cloneable {

  private String code;
  private String message;

  private ErrorCodeException () {

    // nothing to do
  }

  private void setCode (String newCode) {

    code = newCode;
  }

  private void setMessage (String newMessage) {

    message = newMessage;
  }

  public static ErrorCodeException create (String newCode, String newMessage) {

    ErrorCodeException ece;

    try {
      ece = (ErrorCodeException) prototype.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new Error(e.toString());
    }

    ece.setCode(newCode);
    ece.setMessage(newMessage);
    return ece;
  }

  /**
   * Calling this forces class initialization, which creates the prototype.
   */
  public static void preload () {

    // Does nothing.
  }

  public String getCode () {

    return (code);
  }

  public String getMessage () {

    return (message);
  }

  private static final ErrorCodeException prototype = new ErrorCodeException();
}
