package com.quarilix.objects.dotnet;

/**
 * InvocationStrategy interface.
 */
public interface InvocationStrategy {

    /**
     * Execute the given executable object.
     */
    void execute(Runnable runnable);

    /**
     * Invoke an object in this invocation strategy.
     * @param target - the object on which the invocation takes place.
     */
    Object invokeObject(ObjectInvoker objectInvoker, Object target) throws Exception;

    /**
     * Invoke a pair of objects in this invocation strategy.
     * @param o1 - the target object.
     * @param o2 - the other object on which the invocation takes place.
     */
    Object invokePair(PairInvoker pairInvoker, Object o1, Object o2) throws Exception;

    /**
     * Invoke a mapper on a single value.
     */
    Object mapValue(ObjectMapper2 mapper, Object o1);

    /**
     * Apply the given binary function to two values.
     */
    Object applyBinary(BinaryFunction binaryFunction, Object o1, Object o2);
}
