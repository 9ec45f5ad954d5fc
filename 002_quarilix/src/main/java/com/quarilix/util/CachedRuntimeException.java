/*
 * Builds runtime exceptions that carry a code and a message by cloning one static prototype, so
 * `create` never runs a constructor and never captures a new stack trace. The prototype's trace is
 * filled once when the class is initialised, and every clone shares that trace.
 */
package com.quarilix.util;

public class CachedRuntimeException extends RuntimeException implements Cloneable
  {
  private String code;
  private String message;
  private static boolean enabled;

  private CachedRuntimeException()
    {
    }

  private void setCode(String ncode)
    {
    code = ncode;
    }

  private void setMessage(String nmessage)
    {
    message = nmessage;
    }

  public static CachedRuntimeException create(String ncode, String nmessage)
    {
    CachedRuntimeException ex;
    try
      {
      // `Object.clone` copies fields without running the `Throwable` constructor. The result
      // therefore keeps the prototype's class-load stack trace instead of the caller's.
      ex = (CachedRuntimeException)prototype.clone();
      }
    catch (CloneNotSupportedException e)
      {
      // The class implements `Cloneable`, so this branch is not expected. Wrapping it in `Error`
      // keeps `create` free of a checked throws clause.
      throw new Error(e.toString());
      }
    ex.setCode(ncode);
    ex.setMessage(nmessage);
    return ex;
    }

  public static void noOp()
    {
    }

  public String getCode()
    {
    return code;
    }

  /**
   * Overrides `Throwable.getMessage` with the field set by `create`, not the superclass detail
   * message.
   */
  public String getMessage()
    {
    return message;
    }

  /**
   * This initialiser must stay above the static block below, because static initialisers run in
   * textual order and the block dereferences this field.
   */
  private static final CachedRuntimeException prototype = new CachedRuntimeException();

  static
    {
    prototype.fillInStackTrace();
    }
  }
