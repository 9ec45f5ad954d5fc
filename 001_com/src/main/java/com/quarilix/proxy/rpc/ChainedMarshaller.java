package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdMarshaller;

public interface ChainedMarshaller extends NdMarshaller
{
  /**
   Returns a nested marshaller.
  */
  public NdMarshaller getNestedMarshaller();
}
