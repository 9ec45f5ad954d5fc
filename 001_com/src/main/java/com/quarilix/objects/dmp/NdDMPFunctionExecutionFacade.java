/*
 * Defines the contract that NdDMPFunctionExecutionFacadeLoader creates by reflection and caches.
 */
package com.quarilix.objects.dmp;

import com.quarilix.util.NdSupportJavaClass;

import java.util.List;

public interface NdDMPFunctionExecutionFacade extends NdSupportJavaClass {

    public List<Object> execute(Object localObject, String fileName, String argsname, List<Object> objectlist);

    public void reset();
}
