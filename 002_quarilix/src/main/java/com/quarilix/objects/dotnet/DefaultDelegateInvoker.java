/*
 * Implements DelegateInvoker by calling each callback directly on the calling thread, with no
 * wrapping or exception translation. Exceptions from UnaryOperation and BinaryOperation propagate
 * unchanged.
 */
package com.quarilix.objects.dotnet;

public final class DefaultDelegateInvoker implements DelegateInvoker {

    public final void execute(Runnable runnable) {
        // Runs synchronously, so this returns only after the runnable has finished.
        runnable.run();
    }

    public final Object applyUnary(UnaryOperation operation, Object argument) throws Exception {
        return operation.apply(argument);
    }

    public final Object applyBinary(BinaryOperation operation, Object firstArgument, Object secondArgument)
            throws Exception {
        return operation.apply(firstArgument, secondArgument);
    }

    public final Object applyMapper(Mapper mapper, Object item) {
        return mapper.apply(item);
    }

    public final Object applyCombiner(Combiner combiner, Object firstArgument, Object secondArgument) {
        return combiner.apply(firstArgument, secondArgument);
    }
}
