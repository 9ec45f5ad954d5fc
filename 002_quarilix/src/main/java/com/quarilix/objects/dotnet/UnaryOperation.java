/*
 * One-argument callback that may throw any exception; DefaultDelegateInvoker.applyUnary calls it
 * directly.
 */
package com.quarilix.objects.dotnet;

public interface UnaryOperation {

    Object apply(Object argument) throws Exception;
}
