package com.quarilix.util.hmi;

import com.quarilix.web.NdHttpSession;

/**
 * Invokes a deserialized method call on the server object of a client and returns the
 * serialized result.
 * @see NdHmiServer#setInvocationHandler(NdHmiInvocationHandler)
 */
public interface NdHmiInvocationHandler
{
    /**
     * @param descriptor the method name, argument type names and serialized argument values
     * @param o the server object (or class) to invoke the method on
     * @param session the session of the request
     * @return the serialized return value, or the serialized exception
     */
    String invoke(NdHmiMethodDescriptor descriptor, Object o, NdHttpSession session) throws NdHmiException;
}
