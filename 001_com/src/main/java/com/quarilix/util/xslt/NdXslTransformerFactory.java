package com.quarilix.util.xslt;

import java.io.Reader;

/**
 * A factory for transformation
 */
public interface NdXslTransformerFactory
{
	/**
	 * Create a new Transformer object that performs a copy
	 * of the source to the result.
	 *
	 * @return A Transformer object that may be used to perform a transformation in a single thread
     *
	 * @throws NdXslTransformationException if it is not possible to create a Transformer instance
	 */
    public NdXslTransformer newTransformer() throws NdXslTransformationException;

	/**
	 * Process the Source into a Transformer object.  Care must
	 * be given to know that this object can not be used concurrently in multiple threads.
     *
	 * @param stylesheetFilePath The location of the stylesheet
	 *
	 * @return A Transformer object that may be used to perform a transformation in a single thread
     *
	 * @throws NdXslTransformationException if it is not possible to create a Transformer instance
	 */
    public NdXslTransformer newTransformer(String stylesheetFilePath)
			throws NdXslTransformationException;

    /**
	 * Process the Source into a Transformer object.  Care must
	 * be given to know that this object can not be used concurrently in multiple threads.
	 *
     * @param stylesheetInputStr Pointing to the stylesheet(s)
     *
	 * @return A Transformer object that may be used to perform a transformation in a single thread
     *
	 * @throws NdXslTransformationException if it is not possible to create a Transformer instance
	 */
    public NdXslTransformer newTransformer(Reader stylesheetInputStr) 
			throws NdXslTransformationException;

	/**
	 * Process the Source into a Templates object, which is a
	 * a compiled representation of the source.
	 *
	 * @param stylesheetFilePath The location of the stylesheet
	 *
	 * @return A Templates object capable of being used for transformation purposes
     *
	 * @throws NdXslTransformationException if it is not possible to create a Templates instance
	 */
    public NdXslTemplates newTemplates(String stylesheetFilePath)
			throws NdXslTransformationException;

    /**
	 * Process the Source into a Templates object, which is a
	 * a compiled representation of the source.
	 *
	 * @param stylesheetInputStr Pointing to the stylesheet(s)
     *
	 * @return A Templates object capable of being used for transformation purposes
     *
	 * @throws NdXslTransformationException if it is not possible to create a Templates instance
	 */
    public NdXslTemplates newTemplates(Reader stylesheetInputStr) 
			throws NdXslTransformationException;

    /**
	 * Allows an application to register an error event handler.
	 *
	 * @param transformerErrorListener The error Handler you want to set.
	 */
    public void setErrorListener(NdTransformerErrorListener transformerErrorListener);

	/**
	 * Get the error event handler in effect for the TransformerFactory.
	 */
    public NdTransformerErrorListener getErrorListener();

	/**
	 * Allows the user to set specific attributes on the underlying implementation.
	 *
	 * @param name The name of the attribute.
	 * @param value The value of the attribute.
	 *
	 * @exception IllegalArgumentException thrown if the underlying implementation doesn't
	 *                                     recognize the attribute.
	 */
	public void setAttribute(String name, Object value);

    /**
     * Allows the user to retrieve specific attributes on the underlying implementation.
     *
     * @param name The name of the attribute.
     *
     * @return The value of the attribute.
     * 
     */	 
	public Object getAttribute(String name);

	/**
	 * Set an object that is used to resolve Hrefs.
	 *
	 * @param uriResolver  The resolver to use
	 */
	public void setURIResolver(NdURIResolver uriResolver);

	/**
	 * Get the object that is used to resolve Hrefs.
	 *
	 * @return NdURIResolver The resolver in effect
	 */
	public NdURIResolver getURIResolver();
	
}
