package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.util.NdIOUtil;

import java.beans.IntrospectionException;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;

/**
 * A configuration writer that saves configuration objects in xml format.
 *
 */
public abstract class NdAbstractXmlConfigurationWriter extends NdDynObjConfigWriter {

    /*==============================================================================================================*/
    /** Character encoding for xml writing.
     */
    private static final String UTF8_ENCODING = "UTF8";

    /*==============================================================================================================*/
    /** Base path of the file currently being saved, or null.
     */
    private String baseFilePath;

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationWriter</code> constructor.
     */
    protected NdAbstractXmlConfigurationWriter() {
        ;
    }

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationWriter</code> constructor that accepts an <code>NdDynObjConfigWriter</code>
     * instance, inheriting characteristics from the given instance.
     *
     * @param aWriter The instance to copy.
     */
    protected NdAbstractXmlConfigurationWriter(final NdDynObjConfigWriter aWriter) {
        super(aWriter);
        // The base path is copied only from another xml writer; other writer types leave it null.
        if (aWriter instanceof NdAbstractXmlConfigurationWriter) {
            baseFilePath = ((NdAbstractXmlConfigurationWriter) aWriter).baseFilePath;
        }

    }

    /**
     * Write a config object to the dynobj model. This function saves the config object in a DynObjObject (DOM-like
     * structures). File path consumers are first given the current base file path, if any.
     *
     * @param aDynObject The object to save.
     *
     * @return The resulting object model representation of the object reference.
     */
    @Override
    public NdDynObjObject writeResource(Object aDynObject) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, IntrospectionException {
        // Path consumers are updated only while a save with a non-empty base path is in progress.
        if (baseFilePath != null && aDynObject instanceof NdDynObjFilePathConsumer) {
            try {
                ((NdDynObjFilePathConsumer) aDynObject).updateBaseFilePath(baseFilePath);
            } catch (IOException e) {
                // writeResource cannot declare IOException, so it is rethrown unchecked; the save
                // methods wrap it again as NdDynObjConfigException.
                throw new NdDynObjRuntimeException(e);
            }
        }
        return super.writeResource(aDynObject);
    }

    /*==============================================================================================================*/
    /** Saves the specified configuration object to the specified configuration file path, encoded as UTF-8.
     *
     * @param aSourcePath The file path that will be created/overwritten.
     * @param aConfig     The configuration object to save.
     *
     * @return The data written to the file.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final String aSourcePath, final Object aConfig) throws NdDynObjConfigException {
        // Kept outside the try so the finally block can close it even when construction or writing
        // fails partway.
        BufferedWriter myWriter = null;
        try {
            // The file is opened, and so created or truncated, before the xml is generated; a
            // failure during generation can leave an empty or partial file.
            myWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aSourcePath), UTF8_ENCODING));
            return saveInternal(myWriter, aConfig, aSourcePath);
        } catch (IOException e) {
            throw new NdDynObjConfigException(e);
        } finally {
            // The writer is closed here because this method opened the file; the stream overload
            // only flushes.
            NdIOUtil.closeSafely(myWriter);
        }
    }

    /*==============================================================================================================*/
    /** Saves the specified configuration object to the specified output stream, encoded as UTF-8.
     *
     * @param aStream     The output stream to receive the configuration data.
     * @param aConfig     The configuration object to save.
     * @param aSourcePath The optional file path, or null.
     *
     * @return The data written to the stream.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final OutputStream aStream, final Object aConfig, String aSourcePath) throws NdDynObjConfigException {
        try {
            // The buffered wrapper is flushed but not closed, so the caller's stream stays open.
            BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(aStream, UTF8_ENCODING));
            String myResult = saveInternal(myWriter, aConfig, aSourcePath);
            // Without this flush, buffered characters could be lost because the wrapper is never
            // closed.
            myWriter.flush();
            return myResult;
        } catch (IOException e) {
            throw new NdDynObjConfigException(e);
        }
    }

    /*==============================================================================================================*/
    /** Saves the specified configuration object to the specified output stream.
     *
     * @param aStream The output stream to receive the configuration data.
     * @param aConfig The configuration object to save.
     *
     * @return The data written to the stream.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final OutputStream aStream, final Object aConfig) throws NdDynObjConfigException {
        return saveInternal(aStream, aConfig, null);
    }

    /*==============================================================================================================*/
    /** Saves the specified configuration object to the specified writer, if one is given.
     *
     * @param aWriter     The writer to receive the configuration data, or null.
     * @param aConfig     The configuration object to save.
     * @param aSourcePath The optional file path, or null.
     *
     * @return The generated xml data.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final Writer aWriter, final Object aConfig, final String aSourcePath) throws NdDynObjConfigException {
        try {
            // The xml is generated in full before anything is written, so a conversion failure
            // writes nothing to the writer.
            String myResult = saveInternal(aConfig, aSourcePath);
            // With a null writer this only generates and returns the xml.
            if (aWriter != null) {
                aWriter.write(myResult, 0, myResult.length());
            }
            return myResult;
        } catch (Exception e) {
            // Config exceptions pass through unchanged so they are not wrapped twice.
            if (e instanceof NdDynObjConfigException) {
                throw (NdDynObjConfigException) e;
            } else {
                throw new NdDynObjConfigException(e);
            }
        }
    }


    /*==============================================================================================================*/
    /** Saves the specified configuration object to the specified writer.
     *
     * @param aWriter The writer to receive the configuration data.
     * @param aConfig The configuration object to save.
     *
     * @return The generated xml data.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final Writer aWriter, final Object aConfig) throws NdDynObjConfigException {
        return saveInternal(aWriter, aConfig, null);
    }

    /*==============================================================================================================*/
    /** Converts the specified configuration object to xml, via the <code>invokeWriteResource</code> method. Writes
     * a full document when the preamble is enabled, otherwise a fragment.
     *
     * @param aConfig     The configuration object to save.
     * @param aSourcePath The optional file path, or null.
     *
     * @return The generated xml data.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final Object aConfig, String aSourcePath) throws NdDynObjConfigException {
        String myResultString;
        NdDynObjModelXMLFactory myFactory;
        NdDynObjObject myRootObject;
        try {
            // The base path is reset on every save, so a path from an earlier save never carries
            // over to a save without one.
            if (aSourcePath != null) {
                baseFilePath = NdDynObjConfigLoader.extractBaseFilePath(aSourcePath);
                // An empty extracted path is treated as no path, so path consumers are not handed
                // an empty base.
                if (baseFilePath != null && baseFilePath.length() < 1) {
                    baseFilePath = null;
                }
            } else {
                baseFilePath = null;
            }

            // Conversion runs after the base path is set because writeResource hands that path to
            // path consumers.
            myRootObject = invokeWriteResource(aConfig);
            myFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel myModel = new NdDynObjModel();
            myModel.addDynObjObject(myRootObject);
            // The flag is read at conversion time, so a change affects only saves made after it.
            if (writePreambleEnabled) {
                myResultString = myFactory.newXMLDocumentFromDynObjectModel(myModel, null);
            } else {
                myResultString = myFactory.newXMLFragmentFromDynObjectModel(myModel, null);
            }
        } catch (Exception e) {
            if (e instanceof NdDynObjConfigException) {
                throw (NdDynObjConfigException) e;
            } else {
                throw new NdDynObjConfigException(e);
            }
        }
        return myResultString;
    }

    /*==============================================================================================================*/
    /** Converts the specified configuration object to xml.
     *
     * @param aConfig The configuration object to save.
     *
     * @return The generated xml data.
     *
     * @throws NdDynObjConfigException if a problem occurs encountering the configuration object.
     */
    protected String saveInternal(final Object aConfig) throws NdDynObjConfigException {
        return saveInternal(aConfig, null);
    }

    /*==============================================================================================================*/
    /** Sets whether the xml preamble should be written on the next save. Default value is <code>true</code>.
     *
     * @param aSetting The new setting.
     */
    protected final void setWritePreambleEnabled(final boolean aSetting) {
        writePreambleEnabled = aSetting;
    }

    /*==============================================================================================================*/
    /** Returns whether the xml preamble has been enabled. Default value is <code>true</code>.
     *
     * @return <code>true</code> if the next save should be prefixed by a preamble.
     */
    protected final boolean isWritePreambleEnabled() {
        return writePreambleEnabled;
    }

    /*==============================================================================================================*/
    /** The preamble setting, default <code>true</code>.
     */
    private boolean writePreambleEnabled = true;
}
