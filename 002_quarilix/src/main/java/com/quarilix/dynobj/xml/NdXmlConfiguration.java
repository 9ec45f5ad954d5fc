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
 * This class serves as the base class for all objects that wish to read their
 * configuration from an XML resource. <p/> In order to read an XML file, just
 * subclass this class and initialize its properties by calling methods to read
 * their values. For example: <p/>
 * <code>String databaseName = null;<br />
 * String databaseAddress = null;<p />
 *
 * protected byte[] writeDatabaseName() {<br />
 * return stringToBytes(databaseName);<br />
 *}<br><br>
 * protected void readDatabaseName(byte[] nameBytes) {<br />
 * databaseName = decode(nameBytes);<br>
 * }<p>
 *
 * protected byte[] writeDatabaseAddress() {<br />
 * return stringToBytes(databaseAddress);<br />
 * }<br><br>
 * protected void readDatabaseAddress(byte[] addressBytes) {<br />
 * databaseAddress = decode(addressBytes);<br>
 * }</code>
 * <p/>
 * <p/> This code could results in the following XML file:<br /> <code>
 * &lt;resource name=&quot;DBConfig&quot;&gt;<br />
 * &nbsp;&nbsp;&nbsp;&lt;databaseAddress&gt;myDatabase&lt;/databaseAddress&gt;
 * <br />&nbsp;&nbsp;&nbsp;&lt;databaseName&gt;DBToUse&lt;/databaseName&gt;
 * <br />&lt;/resource&gt;</code>
 * <p/>
 * <p/> Or this could result in a more condensed form;<br /> <code>
 * &lt;resource name=&quot;DBConfig&quot;
 * databaseAddress=&quot;myDatabase&quot;
 * databaseName=&quot;DBToUse&quot;/&gt;<br /></code>
 *
 */
public class NdXmlConfiguration implements NdConfigurationItem,
		NdDynObjConfigurationItem, NdCompatDynObjConfigurationItem {
	
	/**
	 * Defaults to false, so extra XML elements are rejected unless a subclass or caller enables
	 * them.
	 */
	private boolean allowUnusedValues = false;

	private String baseFilePath;

    private String updatedBaseFilePath;
    
	private String name;
    
    private boolean writing;
	
	public String getName() {
		return name;
	}
	
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * An explicitly set path always wins. Without one, the path from updateBaseFilePath is
	 * returned only while no write is in progress, so during writeResource this yields null unless
	 * a path was set directly.
	 */
	public String getBaseFilePath() {
        if ( baseFilePath != null )
            return baseFilePath;        
        else if ( !writing )
            return updatedBaseFilePath;
		return baseFilePath;
	}
	
	public void setBaseFilePath(String newBaseFilePath) {
		baseFilePath = newBaseFilePath;
	}

	/**
	 * Gets the allowUnusedValues property. <p /> If this property is true, then
	 * XML can contain extra, unused data that will be disregarded. If this
	 * property if false, then an exception will be thrown if there are any
	 * extra, unused elements.
	 */
	public boolean getAllowUnusedValues() {
		return allowUnusedValues;
	}

	/**
	 * Sets the allowUnusedValues property. <p /> If this property is true, then
	 * XML can contain extra, unused data that will be disregarded. If this
	 * property if false, then an exception will be thrown if there are any
	 * extra, unused elements.
	 */

	public void setAllowUnusedValues(boolean allowed) {
		allowUnusedValues = allowed;
	}

	/**
	 * The one-argument form is disabled and final, so subclasses cannot revive it; callers must
	 * pass the loader.
	 */
	public final void readResource(NdDynObjObject resource) {
		throw new NdConfigurationRuntimeException(NdStrings
				.get("IllegalCallToDeprecatedReadResourceMethod"));
	}

	/**
	 * The no-argument form is disabled and final; callers must use writeResource with a writer.
	 */
	public final NdDynObjObject writeResource() {
		throw new NdConfigurationRuntimeException(NdStrings
				.get("IllegalCallToDeprecatedWriteResourceMethod"));
	}

	/**
	 * Read the resource for the object, and set its properties accordingly.
	 * 
	 * @param loader
	 *            The dynamic object loader that will be used.
	 * @param resource
	 *            The resource object that will be read from. This is a wrapper
	 *            object around the file resource that is associated with this
	 *            XML configuration.
	 */
	public void readResource(NdDynObjConfigLoader loader, final NdDynObjObject resource) {
		// All reflective and introspection failures from the loader are rethrown unchecked, so
		// callers see only NdConfigurationRuntimeException.
		try {
			NdXmlConfigurationLoader.getXmlConfigurationLoader(loader)
					.readResource(this, resource);
		} catch ( InvocationTargetException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( IllegalAccessException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( InstantiationException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( IntrospectionException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( ClassNotFoundException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		}
	}

	/**
	 * Write this object's properties to the resource so they can be saved to a
	 * file.
	 * 
	 * @param writer
	 *            The configuration writer that is doing the writing.
	 * @return The dynamic object tree that represents the resource.
	 */
	public NdDynObjObject writeResource(NdDynObjConfigWriter writer) {
        // Starts as null and is only returned on success; every failure path throws instead.
        NdDynObjObject ret;
        ret = null;		
		try {
            // Raised before the writer runs so getBaseFilePath ignores the updated path for the
            // whole write; the finally block clears it even when the write throws.
            writing = true;
			NdXmlConfigurationWriter xmlWriter = NdXmlConfigurationWriter
					.getXmlConfigurationWriter(writer);
			ret = xmlWriter.writeResource(this);
			return ret;
		} catch ( InvocationTargetException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( IllegalAccessException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( InstantiationException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( IntrospectionException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} catch ( ClassNotFoundException exc ) {
			throw new NdConfigurationRuntimeException(exc);
		} finally { 
            writing = false;
        }        
	}

    /**
     * Every instance takes part in configuration regardless of the file name.
     */
    @Override
    public boolean useInConfig(String fileName) {
        return true;
    }

    /**
     * Stores the path without touching baseFilePath; it is visible through getBaseFilePath only
     * when baseFilePath is null and no write is running.
     */
    @Override
    public void updateBaseFilePath(String baseFilePath) throws IOException {
        updatedBaseFilePath = baseFilePath;
    }
    
     /**
      * Returns only the updated path, never the one given to setBaseFilePath.
      */
     @Override
    public String obtainBaseFilePath() {
        return updatedBaseFilePath;
    }

}
