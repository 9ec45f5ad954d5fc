/*
 * Runs each closure, invoker, mapper or function at once on the calling thread and returns its
 * result, adding no queuing, locking or thread switch.
 */
package com.quarilix.objects.dotnet;

/**
 * DirectInvoker class.
 *
 * <p>Synchronously invokes the given closure.</p>
 */
public final class DirectInvoker implements InvocationStrategy {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Runnable runnable) {
        // The runnable finishes before execute returns, and anything it throws reaches the caller
        // directly.
        runnable.run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object invokeObject(ObjectInvoker objectInvoker, Object target) throws Exception {
        // Checked exceptions from the invoker are not wrapped; they pass through as declared.
        return objectInvoker.invoke(target);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object invokePair(PairInvoker pairInvoker, Object o1, Object o2) throws Exception {
        return pairInvoker.invoke(o1, o2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object mapValue(ObjectMapper2 mapper, Object o1) {
        // mapValue and applyBinary declare no checked exceptions, so only unchecked ones from the
        // mapper or function can escape.
        return mapper.apply(o1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object applyBinary(BinaryFunction binaryFunction, Object o1, Object o2) {
        return binaryFunction.apply(o1, o2);
    }
}
