/*
 * Two-argument callback that may throw any exception; DefaultDelegateInvoker.applyBinary calls it
 * directly.
 */
package com.quarilix.objects.dotnet;

public interface BinaryOperation {

    Object apply(Object firstArgument, Object secondArgument) throws Exception;
}
