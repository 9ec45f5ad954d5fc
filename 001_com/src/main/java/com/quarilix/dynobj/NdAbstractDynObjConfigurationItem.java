package com.quarilix.dynobj;

/**
 * The base class for any class that can be read from or written to a config file.
 * 
 * <p>
 * Reading and writing are delegated to the given loader and writer. Checked exceptions raised while doing so are
 * wrapped in an NdDynObjRuntimeException.
 */
public abstract class NdAbstractDynObjConfigurationItem implements NdDynObjConfigurationItem {

    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject dynObj) {
	try {
	    loader.readResource(this, dynObj);
	}
	catch (NdDynObjRuntimeException expected) {
	    throw expected;
	}
	catch (Exception e) {
	    throw new NdDynObjRuntimeException(e);
	}
    }

    public NdDynObjObject writeResource(NdDynObjConfigWriter writer) {
	try {
	    return writer.writeResource(this);
	}
	catch (NdDynObjRuntimeException expected) {
	    throw expected;
	}
	catch (Exception e) {
	    throw new NdDynObjRuntimeException(e);
	}
    }

    /**
     * Every property is written unless a subclass says otherwise.
     */
    public boolean useInConfig(String name) {
	return true;
    }

}
