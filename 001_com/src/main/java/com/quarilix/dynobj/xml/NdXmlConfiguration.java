package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdCompatDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjObject;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Configuration item that can be read from and written to a dynamic object, delegating the XML
 * work to NdXmlConfigurationLoader and NdXmlConfigurationWriter.
 */
public class NdXmlConfiguration implements NdConfigurationItem,
                                           NdDynObjConfigurationItem,
                                           NdCompatDynObjConfigurationItem
{
    /**
     * Defaults to false, so unused values are rejected unless enabled.
     */
    private boolean allowUnusedValues = false;
    private String baseFilePath;
    private String updatedBaseFilePath;
    private String name;
    /**
     * True only for the duration of writeResource; the finally block there resets it even when the
     * write fails.
     */
    private boolean writing;

    /**
     * <p>
     * Returns the name of the resource.
     * @return the name of the resource.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * <p>
     * Sets the name of the resource.
     * @param name the name of the resource.
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * While writing, an unset base path returns null instead of the updated path, so a path
     * supplied through updateBaseFilePath is not written back as if it had been set explicitly.
     */
    public String getBaseFilePath()
    {
        // An explicitly set path wins; otherwise the updated path is used except while writing.
        if(this.baseFilePath != null)
            return this.baseFilePath;
        else
            if(! writing)
                return this.updatedBaseFilePath;
            else
                return this.baseFilePath;
    }

    public void setBaseFilePath(
        final String baseFilePath)
    {
        this.baseFilePath = baseFilePath;
    }

    /**
     * <p>
     * Returns whether the configuration is allowed to have unused values.
     * @return whether the configuration is allowed to have unused values.
     * @see #setAllowUnusedValues(final boolean allowUnusedValues)
     */
    public boolean getAllowUnusedValues()
    {
        return this.allowUnusedValues;
    }

    /**
     * <p>
     * Sets whether the configuration is allowed to have unused values. The default is not to allow it.
     * @param allowUnusedValues whether the configuration is allowed to have unused values.
     * @see #getAllowUnusedValues()
     */
    public void setAllowUnusedValues(final boolean allowUnusedValues)
    {
        this.allowUnusedValues = allowUnusedValues;
    }

    /**
     * <p>
     * @deprecated
     */
    @Override
    public final void readResource(
        @SuppressWarnings("unused")
        final NdDynObjObject source)
    {
        // Always throws; callers must use the overload that takes an NdDynObjConfigLoader.
        throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedReadResourceMethod"));
    }

    /**
     * <p>
     * @deprecated
     */
    @Override
    public final NdDynObjObject writeResource()
    {
        // Always throws; callers must use the overload that takes an NdDynObjConfigWriter.
        throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedWriteResourceMethod"));
    }

    @Override
    public void readResource(
        final NdDynObjConfigLoader configLoader,
        final NdDynObjObject source)
    {
        try
        {
            // A new loader is obtained per call from the given loader, and checked reflection and
            // introspection failures are rethrown unchecked.
            NdXmlConfigurationLoader.getXmlConfigurationLoader(configLoader).readResource(this, source);
        }
        catch(final InvocationTargetException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final IllegalAccessException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final InstantiationException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final IntrospectionException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final ClassNotFoundException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
    }

    @Override
    public NdDynObjObject writeResource(
        final NdDynObjConfigWriter configWriter)
    {
        try
        {
            // Set before the writer runs so that getBaseFilePath, read during the write, leaves
            // out the updated path.
            writing = true;
            return NdXmlConfigurationWriter.getXmlConfigurationWriter(configWriter).writeResource(this);
        }
        catch(final InvocationTargetException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final IllegalAccessException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final InstantiationException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final IntrospectionException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        catch(final ClassNotFoundException exception)
        {
            throw new NdConfigurationRuntimeException(exception);
        }
        finally
        {
            writing = false;
        }
    }

    /**
     * Always true, so this item is used whatever the configuration path.
     */
    @Override
    public boolean useInConfig(
        @SuppressWarnings("unused")
        final String configPath)
    {
        return true;
    }

    @Override
    public void updateBaseFilePath(
        final String updatedBaseFilePath) throws IOException
    {
        // Kept separate from baseFilePath, so an explicitly set path always takes precedence in
        // getBaseFilePath.
        this.updatedBaseFilePath = updatedBaseFilePath;
    }

    /**
     * Returns the updated path whether or not a write is in progress, unlike getBaseFilePath.
     */
    public String obtainBaseFilePath()
    {
        return this.updatedBaseFilePath;
    }
}
