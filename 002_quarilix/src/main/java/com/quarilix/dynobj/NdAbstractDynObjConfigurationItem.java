/*
 * Supplies reading and writing for configuration items by handing the item itself to the config
 * loader or writer. Failures surface as NdDynObjRuntimeException, and every property is included
 * in the configuration by default.
 */
package com.quarilix.dynobj;

public abstract class NdAbstractDynObjConfigurationItem implements NdDynObjConfigurationItem {

	/* -- implement NdDynObjConfigurationItem --*/
	public void readResource(NdDynObjConfigLoader configLoader, NdDynObjObject resource) {
		try {
			configLoader.readResource(this, resource);
		} catch (NdDynObjRuntimeException rux) {
			throw rux;
		} catch (Exception ex) {
			throw new NdDynObjRuntimeException(ex);
		}
	}

	/* -- implement NdDynObjConfigurationItem --*/
	public NdDynObjObject writeResource(NdDynObjConfigWriter configWriter) {
		try {
			return configWriter.writeResource(this);
		} catch (NdDynObjRuntimeException rux) {
			throw rux;
		} catch (Exception ex) {
			throw new NdDynObjRuntimeException(ex);
		}
	}

	/* -- default implementation of NdDynObjConfigurationItem --*/
	public boolean useInConfig(String propName) {
		// Subclasses override this to leave out properties that are unset or empty.
		return true;
	}
}
