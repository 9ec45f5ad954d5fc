package com.quarilix.util.xslt;

/**
 * Adapter to generic Templates: a compiled stylesheet that makes transformers.
 */
public interface NdXslTemplates
{
    /**
     * Create a new transformation context for this compiled stylesheet.
     *
     * @return A NdXslTransformer instance
     *
     * @throws NdXslTransformationException if the transformer cannot be created
     */
    public NdXslTransformer newTransformer() throws NdXslTransformationException;
}
