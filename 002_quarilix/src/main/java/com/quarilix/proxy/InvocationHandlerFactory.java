/*
 * Builds the invocation handler that DynamicProxyFactory.createProxy attaches to a new proxy.
 */
package com.quarilix.proxy;

public interface InvocationHandlerFactory
{
  Object createInvocationHandler(Object a_target,
      NdDynamicMarshaller a_marshaller);
}
