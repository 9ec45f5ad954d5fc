/*
 * Supplies the loader-free readResource and writer-free writeResource, and both always throw
 * NdDynObjRuntimeException with a localized message.
 */
package com.quarilix.dynobj;

public abstract class NdAbstractCompatDynObjConfigurationItem implements NdDynObjConfigurationItem, NdDynObjConfigItem {

    public void readResource(NdDynObjObject dynObj) {
	throw new NdDynObjRuntimeException(NdStrings.getString("IllegalCallToDeprecatedReadResourceMethod"));
    }

    public NdDynObjObject writeResource() {
	throw new NdDynObjRuntimeException(NdStrings.getString("IllegalCallToDeprecatedWriteResourceMethod"));
    }

}
