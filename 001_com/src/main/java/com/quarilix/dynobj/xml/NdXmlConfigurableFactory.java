package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdCompatDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjObject;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Configurable factory which uses XML based data streams to read and
 * write configuration data.
 *
 * @see NdDynObjFactory
 */
public class NdXmlConfigurableFactory extends NdDynObjFactory implements
        NdConfigurationItem, NdDynObjConfigurationItem, NdCompatDynObjConfigurationItem {

    private String explicitBaseFilePath;
    private String baseFilePath;
    private boolean writingResource;

    /**
     * Creates a new XML-based configurable factory that does not have a name.
     */
    public NdXmlConfigurableFactory(){
    }

    /**
     * Creates a new XML-based factory with the specified name.
     * @param name factory name
     */
    public NdXmlConfigurableFactory(String name) {
        super(name);
    }

    /**
     * Creates a new XML-based factory with the specified name and arguments
     * encoded as strings.
     *
     * @param name factory name
     * @param args arguments
     */
    public NdXmlConfigurableFactory(String name, Object args[]) {
        super(name, args);
    }

    /**
     * Returns the file path base for all files used by this node (and
     * any children nodes).
     *
     * @return  the base file path
     */
    @Override
    public String getBaseFilePath() {
        // An explicitly set path always takes priority; otherwise the path propagated through
        // updateBaseFilePath is returned, except while writing.
        if (explicitBaseFilePath != null) {
            return explicitBaseFilePath;
        }
        
        if (!writingResource) {
            return baseFilePath;
        }
        
        // Reached only while writeResource is running with no explicit path, so this returns null.
        // This keeps an inherited base path from being written into the snapshot.
        return explicitBaseFilePath;
    }

    /**
     * Sets the file path base for all files used by this node (and
     * any children nodes).
     *
     * @param filePath  the base file path
     */
    public void setBaseFilePath(String filePath) {
        explicitBaseFilePath = filePath;
    }

    /**
     * Method of the configuration item interface. This class does not
     * snapshot itself directly, so it is an error to call this method.
     *
     * @param data the resource retrieved by the specific loader
     *
     * @exception NdConfigurationRuntimeException always because this method
     * must never be called.
     * @deprecated
     */
    @Override
    public final void readResource(NdDynObjObject data) {
        throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedReadResourceMethod")); //NOI18N
    }

    /**
     * Method of the configuration item interface. This class does not
     * snapshot itself directly, so it is an error to call this method.
     *
     * @exception NdConfigurationRuntimeException always because this method
     * must never be called.
     * @deprecated
     */
    @Override
    public final NdDynObjObject writeResource() {
        throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedWriteResourceMethod")); //NOI18N
    }

    /**
     * Method of the configuration item interface. Reads data from the
     * specified resource and uses it to configure this item.
     *
     * @param loader config resource loader to use
     * @param data resource data
     */
    @Override
    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject data) {
        try {
            NdXmlConfigurationLoader.getXmlConfigurationLoader(loader).readResource(this, data);
        }
        catch ( InvocationTargetException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        }
        catch ( IllegalAccessException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        }
        catch ( InstantiationException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        } catch ( IntrospectionException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        } catch ( ClassNotFoundException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        }
    }

    /**
     * Method of the configuration item interface. Writes a snapshot
     * of this configuration item to an output configuration resource.
     *
     * @param writer config resource writer to use
     */
    @Override
    public NdDynObjObject writeResource(NdDynObjConfigWriter writer) {
        NdDynObjObject theResource = null;
        try {
            // The flag is cleared in finally so that getBaseFilePath reports the inherited path
            // again, even if writing fails.
            writingResource = true;
            theResource = NdXmlConfigurationWriter.getXmlConfigurationWriter(writer).writeResource( this );
        }
        catch ( InvocationTargetException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        }
        catch ( IllegalAccessException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        }
        catch ( InstantiationException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        } catch ( IntrospectionException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        } catch ( ClassNotFoundException exception ) {
           throw new NdConfigurationRuntimeException( exception );
        } finally {
            writingResource = false;
        }
        return theResource;
    }

    /**
     * This method is invoked when a file path base is set. The
     * implementation class should propagate this message to any
     * children configuration items that might also be refer to files
     * with relative paths.
     *
     * @param basePath relative path base to use for all
     * file-related configuration settings
     */
    @Override
    public void updateBaseFilePath(String basePath) throws IOException{
        // The path is stored before the null check, so passing null clears the inherited path
        // without notifying children.
        baseFilePath =  basePath;
        if(null == basePath) return;
        Object oTmp = null;
        Hashtable htProps = getProperties();
        if(null != htProps){
            Vector vChildren = null;
            if(0 < htProps.size()){
                Enumeration eChildren = htProps.elements();
                while (eChildren.hasMoreElements()) {
                    oTmp = eChildren.nextElement();
                    // A property value may be a Vector of children; each file-path consumer inside
                    // it is updated, while nested Vectors are not descended into.
                    if (oTmp instanceof Vector) {
                        vChildren = (Vector) oTmp;
                        Enumeration eChildVectorMembers = vChildren.elements();
                        while(eChildVectorMembers.hasMoreElements()){
                            oTmp = eChildVectorMembers.nextElement();
                            if(oTmp instanceof NdDynObjFilePathConsumer){
                                ((NdDynObjFilePathConsumer) oTmp).updateBaseFilePath(basePath);
                            }
                        }
                    } else if(oTmp instanceof NdDynObjFilePathConsumer){
                        ((NdDynObjFilePathConsumer) oTmp).updateBaseFilePath(basePath);
                    }
                    oTmp = null;
                }
            }
        }
    }
    /**
     * Returns only the inherited path, ignoring any explicit path set with setBaseFilePath.
     */
    public String obtainBaseFilePath(){
        return baseFilePath;
    }

    @Override
    public boolean useInConfig(String name) {
        return super.useInConfig(name);
    }
}
