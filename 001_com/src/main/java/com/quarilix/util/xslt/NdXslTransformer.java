package com.quarilix.util.xslt;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.Node;

/**
 * Adapter to generic Transformer
 */
public interface NdXslTransformer
{
	/**
	 * Add a parameter for the transformation.
     *
	 *
	 * @param name The name of the parameter
	 * @param value The value object. This can be any valid Java object
	 */

	public void setParameter(String name, Object value);

	/**
	 * Set the object property value for the param.
	 *
	 * @param name a standardized xsl or xslt property name.
	 * @param strValue string value of the property
	 * Acceptable values for name:
	 * OutputProperties.OMIT_XML_DECLARATION:
	 * If "yes" the xml declaration is not added to the output.
	 * OutputProperties.METHOD : This controls the format of the output.
	 * OutputProperties.ENCODING
	 * OutputProperties.VERSION
	 * OutputProperties.INTERNAL_ENTITIES
	 * OutputProperties.MEDIA_TYPE
	 * OutputProperties.DOCTYPE_SYSTEM
	 * OutputProperties.DOCTYPE_PUBLIC
	 * OutputProperties.INDENT
	 */
	void setOutputProperty(String name, String strValue);

	/**
	 * Reset all the parameters setup via setParameter.
	 */
	void clearParameters();

    /**
	 * Do the core transformation.
     *
	 * @param source <code>node</code> source.
	 * @param outputTarget <code>node</code> destination.
	 *
	 * @throws NdXslTransformationException if there is a problem with the transformatiom
	 */
    public void transform(Node source, Node outputTarget) throws NdXslTransformationException;

    /**
	 * Do the core transformation.
	 *
	 * @param xmlInputStr <code>java.io.Reader</code> source.
	 * @param outputTarget <code>java.io.Writer</code> destination.
	 *
	 * @throws NdXslTransformationException if there is a problem with the transformatiom
	 */
    public void transform(Reader xmlInputStr, Writer outputTarget) throws NdXslTransformationException;

    /**
	 * Do the core transformation.
	 *
	 * @param source <code>node</code> source.
	 * @param outputTarget <code>java.io.Writer</code> destination.
	 *
	 * @throws NdXslTransformationException if there is a problem with the transformatiom
	 */
    public void transform(Node source, Writer outputTarget) throws NdXslTransformationException;

    /**
	 * Do the core transformation.
	 *
	 * @param xmlInputStream <code>java.io.Reader</code> source.
	 * @param outputTarget <code>node</code> destination.
	 *
	 * @throws NdXslTransformationException if there is a problem with the transformatiom
	 */
    public void transform(Reader xmlInputStream, Node outputTarget) throws NdXslTransformationException;

    /**
	 * Do the core transformation.
	 *
	 * @param xmlInputStream <code>java.io.InputStream</code> source.
	 * @param outputTarget <code>java.io.OutputStream</code> destination.
	 *
	 * @throws NdXslTransformationException if there is a problem with the transformatiom
	 */
    public void transform(InputStream xmlInputStream, OutputStream outputTarget) throws NdXslTransformationException;

    /**
	 * Allows an application to register an error event handler.
	 *
	 * @param transformerErrorListener The error Handler you want to set.
	 *
	 * @exception IllegalArgumentException If the listener cannot be set
	 */
	public void setErrorListener(NdTransformerErrorListener transformerErrorListener) throws IllegalArgumentException;

	/**
	 * Get the error event handler in effect for the transformer.
	 *
	 * @return the registered error handler
	 */
	public NdTransformerErrorListener getErrorListener();
}
