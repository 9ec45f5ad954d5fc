package com.quarilix.objects.dotnet;

/**
 * PairInvoker interface.
 *
 * A simple interface that invokes an arbitrary method on a pair of objects.
 */
public interface PairInvoker {
    /**
     * Invoke a method representing this object's behavior.
     *
     * @param o1 the target object on which the action is invoked.
     * @param o2 the object operated on.
     * @throws Exception representing an error during invocation.
     */
    Object invoke(Object o1, Object o2) throws Exception;
}
