/*
 * Loads configuration items from a path string, StringBuffer, stream, reader or string array by
 * casting the result of the inherited loadInternal, and turns its checked NdDynObjConfigException
 * into NdConfigurationException. The static factories build loaders either around a class loading
 * context or around a compatibility loader with value validation on. readResource applies a parsed
 * object to a target and rewraps runtime failures as NdConfigurationRuntimeException. The load and
 * readResource methods are synchronized on the loader instance, so concurrent calls on one loader
 * run one after another.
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

public class NdXmlConfigurationLoader extends NdAbstractXmlConfigurationLoader
{
    protected NdXmlConfigurationLoader()
    {
        super();
    }

    protected NdXmlConfigurationLoader(
        final NdClassLoadingContext classLoadingContext)
    {
        super(classLoadingContext);
    }

    protected NdXmlConfigurationLoader(
        final NdDynObjConfigLoader compatibilityConfigLoader,
        final boolean validateValues)
    {
        super(compatibilityConfigLoader, validateValues);
        // The super constructor gets the compatibility loader even when it is null; only the
        // allow-unused flag copy is skipped, leaving the inherited default.
        if(compatibilityConfigLoader != null)
        {
            this.setAllowUnusedValues(compatibilityConfigLoader.getAllowUnusedValues());
        }
    }
    public synchronized NdConfigurationItem load(
        final String resource) throws NdConfigurationException
    {
        try
        {
            // If the loaded root is not an NdConfigurationItem, the cast throws
            // ClassCastException, which is not wrapped into NdConfigurationException.
            return (NdConfigurationItem)super.loadInternal(resource);
        }
        catch(final NdDynObjConfigException exception)
        {
            throw new NdConfigurationException(exception);
        }
    }

    public synchronized NdConfigurationItem load(
        final StringBuffer resource) throws NdConfigurationException
    {
        try
        {
            return (NdConfigurationItem)super.loadInternal(resource);
        }
        catch(final NdDynObjConfigException exception)
        {
            throw new NdConfigurationException(exception);
        }
    }

    public synchronized NdConfigurationItem load(
        final InputStream resource) throws NdConfigurationException
    {
        try
        {
            return (NdConfigurationItem)super.loadInternal(resource);
        }
        catch(final NdDynObjConfigException exception)
        {
            throw new NdConfigurationException(exception);
        }
    }

    public synchronized NdConfigurationItem load(
        final Reader resource) throws NdConfigurationException
    {
        try
        {
            return (NdConfigurationItem)super.loadInternal(resource);
        }
        catch(final NdDynObjConfigException exception)
        {
            throw new NdConfigurationException(exception);
        }
    }

    public synchronized NdConfigurationItem load(
        final String[] resource) throws NdConfigurationException
    {
        try
        {
            return (NdConfigurationItem)super.loadInternal(resource);
        }
        catch(final NdDynObjConfigException exception)
        {
            throw new NdConfigurationException(exception);
        }
    }

    public static NdXmlConfigurationLoader getXmlConfigurationLoader()
    {
        // The cast picks the NdClassLoadingContext overload; a bare null would be ambiguous with
        // the NdDynObjConfigLoader overload.
        return getXmlConfigurationLoader((NdClassLoadingContext)null);
    }

    public static NdXmlConfigurationLoader getXmlConfigurationLoader(
        final NdClassLoadingContext classLoadingContext)
    {
        // A null context is replaced by a new NdDefaultClassLoadingContext, so this factory never
        // hands null to the constructor.
        if(classLoadingContext == null)
            return new NdXmlConfigurationLoader(new NdDefaultClassLoadingContext());
        else
            return new NdXmlConfigurationLoader(classLoadingContext);
    }

    public static NdXmlConfigurationLoader getXmlConfigurationLoader(
        final NdDynObjConfigLoader compatibilityConfigLoader)
    {
        // Loaders built from a compatibility loader always validate values; the other factories
        // use the single-argument constructor and its inherited defaults.
        return new NdXmlConfigurationLoader(compatibilityConfigLoader, true);
    }

    @Override
    public synchronized void readResource(
        final Object configurableObject,
        final NdDynObjObject paramVal) throws
                                         ClassNotFoundException,
                                         InstantiationException,
                                         IllegalAccessException,
                                         IllegalArgumentException,
                                         InvocationTargetException,
                                         IntrospectionException
    {
        try
        {
            // Only NdDynObjRuntimeException is rewrapped; the declared checked reflection and
            // introspection exceptions pass through to the caller unchanged.
            super.readResource(configurableObject, paramVal);
        }
        catch(final NdDynObjRuntimeException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
    }
}
