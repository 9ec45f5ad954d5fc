package com.quarilix.objects.dotnet;

/**
 * ObjectInvoker interface.
 *
 * A simple interface that invokes an arbitrary method on a target object.
 */
public interface ObjectInvoker {

    /**
     * Invoke a method representing this object's behavior.
     *
     * @param targetObject the target object on which the action is invoked.
     * @throws Exception representing an error during invocation.
     */
    Object invoke(Object targetObject) throws Exception;
}
