/*
 * One-argument callback without checked exceptions, applied through DelegateInvoker.applyMapper.
 */
package com.quarilix.objects.dotnet;

public interface Mapper {

    Object apply(Object item);
}
