/*
 * Loads XML configuration into NdConfigurationItem objects by delegating to the inherited
 * loadInternal and readResource, converting exceptions from the dynamic-object layer into
 * configuration exceptions. The static factories build a fresh loader on every call, either around
 * a class-loading context (a default one when null is given) or around an existing
 * NdDynObjConfigLoader. The load and readResource methods are synchronized on the loader instance,
 * so calls on one loader run one at a time.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

public class NdXmlConfigurationLoader extends NdAbstractXmlConfigurationLoader {
    protected NdXmlConfigurationLoader() {
		super();
	}

	protected NdXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
		super(classLoadingContext);
	}	

    protected NdXmlConfigurationLoader(NdDynObjConfigLoader dynobjConfigLoader, boolean thePackage) {
        super(dynobjConfigLoader, thePackage);
    }    
	
    /**
     * Casts whatever loadInternal builds to NdConfigurationItem, so a root object of another type
     * fails with ClassCastException rather than NdConfigurationException. A checked
     * NdDynObjConfigException is rewrapped so that callers deal only with the configuration
     * exception type, and the other load overloads follow the same pattern for their own input
     * kind.
     */
    public synchronized NdConfigurationItem load(String configurationFileName) throws NdConfigurationException {
       try {        
           return (NdConfigurationItem)loadInternal(configurationFileName);
       } catch (NdDynObjConfigException exc) {
           throw new NdConfigurationException(exc);
       }
    }

    public synchronized NdConfigurationItem load(StringBuffer configurationFileNameBuffer) throws NdConfigurationException {
       try {        
           return (NdConfigurationItem)loadInternal(configurationFileNameBuffer);
       } catch (NdDynObjConfigException exc) {
           throw new NdConfigurationException(exc);
       }
    }

    public synchronized NdConfigurationItem load(InputStream configInputStream) throws NdConfigurationException {
       try {        
           return (NdConfigurationItem)loadInternal(configInputStream);
       } catch (NdDynObjConfigException exc) {
           throw new NdConfigurationException(exc);
       }
    }

    public synchronized NdConfigurationItem load(Reader configReader) throws NdConfigurationException {
       try {        
           return (NdConfigurationItem)loadInternal(configReader);
       } catch (NdDynObjConfigException exc) {
           throw new NdConfigurationException(exc);
       }
    }

    /**
     * Passes the whole array to a single loadInternal call and returns one item, not one item per
     * file.
     */
    public synchronized NdConfigurationItem load(String[] configurationFiles) throws NdConfigurationException {
       try {        
           return (NdConfigurationItem)loadInternal(configurationFiles);
       } catch (NdDynObjConfigException exc) {
           throw new NdConfigurationException(exc);
       }
    }

	public static NdXmlConfigurationLoader getXmlConfigurationLoader() {
		return getXmlConfigurationLoader((NdClassLoadingContext)null);
	}
	
	/**
	 * A null context is replaced by a new NdDefaultClassLoadingContext, so the loader always has a
	 * context to load classes with. Every call creates a new loader, and none is cached.
	 */
	public static NdXmlConfigurationLoader getXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
		NdXmlConfigurationLoader loader = null;
		
		if (classLoadingContext == null) {
			loader = new NdXmlConfigurationLoader(new NdDefaultClassLoadingContext());
		} else {
			loader = new NdXmlConfigurationLoader(classLoadingContext);	
		}
		
		return loader;
	}

	/**
	 * NdXmlConfiguration.readResource uses this to wrap the caller's NdDynObjConfigLoader. A new
	 * loader is made on each call, with the flag passed as true.
	 */
	public static NdXmlConfigurationLoader getXmlConfigurationLoader(NdDynObjConfigLoader dynobjConfigLoader) {
	    return new NdXmlConfigurationLoader(dynobjConfigLoader, true);
	}    

	/**
	 * Only NdDynObjRuntimeException is converted here, to NdConfigurationRuntimeException. The
	 * reflection exceptions in the throws clause pass through unchanged, and
	 * NdXmlConfiguration.readResource wraps those itself.
	 */
	public synchronized void readResource(Object configurationItem, NdDynObjObject resource)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, IntrospectionException {
		try {
			super.readResource(configurationItem, resource);
		} catch (NdDynObjRuntimeException exc) {			
			throw new NdConfigurationRuntimeException(exc);
		}
	}	
}
