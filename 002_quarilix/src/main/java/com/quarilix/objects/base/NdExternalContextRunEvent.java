package com.quarilix.objects.base;

import java.util.EventObject;

/** Stores a passed runnable retrievable using the getRunnable() method.
 * If a problem occurred, the external exception can be retrieved.
 */
public class NdExternalContextRunEvent
  extends EventObject
{
  //================================================================= Fields

  private transient Runnable runnable;
  /**
   * Stays null unless the runnable failed and a listener recorded the cause.
   */
  private Throwable externalThrowable;

  //============================================= Construction and Destruction

  public NdExternalContextRunEvent (Object source, Runnable runnable)
  {
    super (source);
    // The runnable is transient, so a serialized event arrives without it and getRunnable returns
    // null.
    this.runnable = runnable;
  }

  //========================================================== Public Methods

  public Runnable getRunnable ()
  {
    return this.runnable;
  }

  /**
   * Records a failure so the code that fired the event can see it after the run.
   */
  public void setExternalThrowable (Throwable exception)
  {
    this.externalThrowable = exception;
  }

  public Throwable getExternalThrowable ()
  {
    return this.externalThrowable;
  }

}
