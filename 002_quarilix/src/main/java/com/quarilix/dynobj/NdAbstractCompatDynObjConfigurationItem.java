/*
 * Serves as a base for items that must satisfy both the old no-argument read and write interface
 * and the newer loader and writer interface. The old entry points throw a localized runtime
 * exception, so subclasses supply only the loader and writer forms and useInConfig.
 */
package com.quarilix.dynobj;

public abstract class NdAbstractCompatDynObjConfigurationItem implements NdDynObjConfigurationItem, NdDynObjConfigItem {

	/* -- Deprecated - always throws; use readResource(NdDynObjConfigLoader, NdDynObjObject) */
	public void readResource(NdDynObjObject resource) {
		// The message text comes from NdStrings under the given key.
		throw new NdDynObjRuntimeException(NdStrings.getString("IllegalCallToDeprecatedReadResourceMethod"));
	}

	/* -- Deprecated - always throws; use writeResource(NdDynObjConfigWriter) */
	public NdDynObjObject writeResource() {
		throw new NdDynObjRuntimeException(NdStrings.getString("IllegalCallToDeprecatedWriteResourceMethod"));
	}

	public abstract NdDynObjObject writeResource(NdDynObjConfigWriter configWriter);

	public abstract void readResource(NdDynObjConfigLoader configLoader, NdDynObjObject resource);

	public abstract boolean useInConfig(String propertyName);
}
