package com.quarilix.system;

/**
 *  NdChannel is a combination of the NdSink and NdSource interfaces.
 *  It is used to pass information from one thread to another.
 *
 */
public interface NdChannel extends NdSink, NdSource
  {
  /**
   * Defined to also throw InterruptedException.
   */
  @Override
  public void put( Object newItem ) throws InterruptedException;


  /**
   * Defined to also throw InterruptedException.
   */
  @Override
  public boolean offer( Object newItem, long msecs ) throws InterruptedException;


  /**
   *  Defined to also throw InterruptedException.
   */
  @Override
  public Object take() throws InterruptedException;


  /**
   * Defined to also throw InterruptedException.
   */
  @Override
  public Object poll( long msecs ) throws InterruptedException;

  }
