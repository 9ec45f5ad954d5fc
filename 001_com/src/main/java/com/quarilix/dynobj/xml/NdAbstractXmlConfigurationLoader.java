package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A configuration loader that loads xml data from a variety of data sources.
 *
 */
public abstract class NdAbstractXmlConfigurationLoader extends NdDynObjConfigLoader {

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationLoader</code> constructor.
     */
    protected NdAbstractXmlConfigurationLoader() {
        ;
    }

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationLoader</code> constructor that accepts a <code>NdClassLoadingContext</code>
     * instance, which may provide alternate class loaders to resolve the resources.
     * {@link com.quarilix.util.NdClassLoadingContext NdClassLoadingContext}
     *
     * @param aContext The context.
     */
    protected NdAbstractXmlConfigurationLoader(final NdClassLoadingContext aContext) {
        super(aContext);
    }

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationLoader</code> constructor that accepts an <code>NdDynObjConfigLoader</code>
     * instance, which retains characteristics of the given loader. {@link com.quarilix.dynobj.NdDynObjConfigLoader
     * NdDynObjConfigLoader}
     *
     * @param aLoader The loader instance.
     */
    protected NdAbstractXmlConfigurationLoader(final NdDynObjConfigLoader aLoader) {
        super(aLoader);
    }

    /*==============================================================================================================*/
    /** <code>NdAbstractXmlConfigurationLoader</code> constructor that accepts an <code>NdDynObjConfigLoader</code>
     * instance, which retains characteristics of the given loader. <br><br>Optionally retains source configuration path
     * data from the given configuration loader. {@link com.quarilix.dynobj.NdDynObjConfigLoader NdDynObjConfigLoader}
     *
     * @param aLoader             The loader instance.
     * @param aShouldRetainSource <code>true</code> if source information should be examined.
     */
    protected NdAbstractXmlConfigurationLoader(final NdDynObjConfigLoader aLoader, final boolean aShouldRetainSource) {
        super(aLoader, aShouldRetainSource);
    }

    /*==============================================================================================================*/
    /** Loads a configuration object from the specified xml file path and remembers the file's base path.
     * <br><br>Any underlying exception, including a <code>RuntimeException</code>, is wrapped in a
     * <code>NdDynObjConfigException</code>.
     *
     * @param aSourcePath The file path.
     *
     * @return The configuration object.
     *
     * @throws com.quarilix.dynobj.NdDynObjConfigException if a problem occurs or if at least one underlying exception
     *                                                      is thrown.
     * @see com.quarilix.dynobj.NdDynObjConfigException
     */
    protected Object loadInternal(final String aSourcePath) throws NdDynObjConfigException {
        try {
            NdDynObjModel myModel = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(aSourcePath);
            // The model is parsed before the base path is set, so a parse failure leaves the
            // previous base path in place.
            setBaseFilePath(extractBaseFilePath(aSourcePath));
            // The base path is set before conversion so that objects built from the model can
            // resolve relative paths against this file's directory.
            return getConfigFromModel(myModel);
        } catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e);
        } catch (IOException e) {
            throw new NdDynObjConfigException(e);
        } catch (RuntimeException e) {
            throw new NdDynObjConfigException(e);
        }
    }

    /*==============================================================================================================*/
    /** Loads a configuration object from the specified string buffer. <br><br>Any underlying exception, including a
     * <code>RuntimeException</code>, is wrapped in a <code>NdDynObjConfigException</code>.
     *
     * @param aStringBuffer The string buffer.
     *
     * @return The configuration object.
     *
     * @throws com.quarilix.dynobj.NdDynObjConfigException if a problem occurs or if at least one underlying exception
     *                                                      is thrown.
     * @see com.quarilix.dynobj.NdDynObjConfigException
     */
    protected Object loadInternal(final StringBuffer aStringBuffer) throws NdDynObjConfigException {
        try {
            // Unlike the path overload, this source has no file location, so the base path is left
            // unchanged.
            return getConfigFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(aStringBuffer));
        } catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e);
        } catch (RuntimeException e) {
            throw new NdDynObjConfigException(e);
        }
    }

    /*==============================================================================================================*/
    /** Loads a configuration object from the specified input stream. <br><br>Any underlying exception, including a
     * <code>RuntimeException</code>, is wrapped in a <code>NdDynObjConfigException</code>.
     *
     * @param anInputStream The input stream.
     *
     * @return The configuration object.
     *
     * @throws com.quarilix.dynobj.NdDynObjConfigException if a problem occurs or if at least one underlying exception
     *                                                      is thrown.
     * @see com.quarilix.dynobj.NdDynObjConfigException
     */
    protected Object loadInternal(final InputStream anInputStream) throws NdDynObjConfigException {
        try {
            // The stream is not closed here; closing it stays with the caller that opened it.
            return getConfigFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(anInputStream));
        } catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e);
        } catch (RuntimeException e) {
            throw new NdDynObjConfigException(e);
        }
    }

    /*==============================================================================================================*/
    /** Loads a configuration object from the specified reader. <br><br>Any underlying exception, including a
     * <code>RuntimeException</code>, is wrapped in a <code>NdDynObjConfigException</code>.
     *
     * @param aReader The reader.
     *
     * @return The configuration object.
     *
     * @throws com.quarilix.dynobj.NdDynObjConfigException if a problem occurs or if at least one underlying exception
     *                                                      is thrown.
     * @see com.quarilix.dynobj.NdDynObjConfigException
     */
    protected Object loadInternal(final Reader aReader) throws NdDynObjConfigException {
        try {
            // The reader is not closed here; closing it stays with the caller that opened it.
            return getConfigFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(aReader));
        } catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e);
        } catch (RuntimeException e) {
            throw new NdDynObjConfigException(e);
        }
    }

    /*==============================================================================================================*/
    /** Loads a configuration object from the specified array of lines. Concatenates the lines into a string buffer,
     * appending the system line separator after each one, and loads from that buffer.
     *
     * @param aList The list of lines to be concatenated to make the resource whole.
     *
     * @return The configuration object.
     *
     * @throws com.quarilix.dynobj.NdDynObjConfigException if a problem occurs or if at least one underlying exception
     *                                                      is thrown.
     * @see com.quarilix.dynobj.NdDynObjConfigException
     */
    protected Object loadInternal(final String[] aList) throws NdDynObjConfigException {
        // A separator is appended after every line, including the last, so {"a", "b"} becomes "a",
        // sep, "b", sep.
        StringBuffer myBuffer = new StringBuffer();
        String myLineSeparator = NdSystemProperties.getLineSeparator();
        // A null array throws NullPointerException here, before the try blocks of the buffer
        // overload, so it is not wrapped; an empty array loads an empty buffer.
        for (int i = 0; i < aList.length; i++) {
            myBuffer.append(aList[i]);
            myBuffer.append(myLineSeparator);
        }
        return loadInternal(myBuffer);
    }
}
