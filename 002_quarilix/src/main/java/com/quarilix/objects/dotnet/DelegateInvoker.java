/*
 * Single entry point for running each callback type in this package.
 * RuntimeSupport.getDelegateInvoker returns the instance in use, and DefaultDelegateInvoker calls
 * each callback directly.
 */
package com.quarilix.objects.dotnet;

public interface DelegateInvoker {

    void execute(Runnable runnable);

    Object applyUnary(UnaryOperation operation, Object argument) throws Exception;

    Object applyBinary(BinaryOperation operation, Object firstArgument, Object secondArgument) throws Exception;

    Object applyMapper(Mapper mapper, Object item);

    Object applyCombiner(Combiner combiner, Object firstArgument, Object secondArgument);
}
