/*
 * Two-argument callback without checked exceptions, applied through DelegateInvoker.applyCombiner.
 */
package com.quarilix.objects.dotnet;

public interface Combiner {

    Object apply(Object first, Object second);
}
