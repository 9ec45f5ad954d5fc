/*
 * Creates the single DMP function execution facade lazily, by reflection. It picks the
 * implementation class from NdDMPCommonUtil.isRunningInDecisionModelerComponent.
 */
package com.quarilix.objects.dmp;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdDMPFunctionExecutionFacadeLoader implements NdSupportJavaClass {

    /**
     * Volatile so that the unsynchronized first check sees a fully constructed instance from
     * double-checked locking.
     */
    private static volatile NdDMPFunctionExecutionFacade cachedFacade = null;

    public static NdDMPFunctionExecutionFacade load() {
        if (cachedFacade == null) {
            synchronized (NdDMPFunctionExecutionFacadeLoader.class) {
                if (cachedFacade == null) {
                    try {
                        Class facadeClass;
                        // The decision modeler implementation is chosen when the component filter
                        // is set, and the execution fabric implementation otherwise.
                        if (NdDMPCommonUtil.isRunningInDecisionModelerComponent()) {
                            facadeClass = NdDefaultClassLoadingContext.classForName(null, "com.quarilix.server.deploy.dmp.NdDecisionModelerDMPFunctionExecutionFacadeImpl");
                        } else {
                            facadeClass = NdDefaultClassLoadingContext.classForName(null, "com.quarilix.server.deploy.dmp.NdExecutionFabricDMPFunctionExecutionFacadeImpl");
                        }
                        // The chosen class must have a public no-argument constructor.
                        cachedFacade = (NdDMPFunctionExecutionFacade) facadeClass.getConstructor().newInstance();
                    } catch (Exception ex) {
                        // Any reflection failure is rethrown wrapped. cachedFacade stays null, so
                        // a later call tries again.
                        throw new NdWrappedRuntimeException(ex);
                    }
                }
            }
        }
        return cachedFacade;
    }
}
