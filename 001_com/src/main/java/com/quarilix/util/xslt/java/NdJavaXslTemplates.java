package com.quarilix.util.xslt.java;

import com.quarilix.util.xslt.NdXslTemplates;
import com.quarilix.util.xslt.NdXslTransformationException;
import com.quarilix.util.xslt.NdXslTransformer;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;

/**
 * Implementation of <code>NdXslTemplates</code> for java
 *
 */
public class NdJavaXslTemplates implements NdXslTemplates
{

    //Attributes
    Templates jTemplate = null;

    /**
     * Creates a new <code>NdJavaXslTemplates</code> instance
     *
     * @param jTemplate The <code>Templates</code> instance to wrap
     */
    public NdJavaXslTemplates(Templates jTemplate)
    {
        this.jTemplate = jTemplate;
    }

    /**
     * Create a new transformation context for this XSLTemplate object.
     *
     * @return A NdXslTransformer instance
     */
    @Override
    public NdXslTransformer newTransformer() throws NdXslTransformationException
    {
        NdXslTransformer transformer = null;
        try
        {
            // Each call gets its own Transformer from the shared Templates, so one Templates can
            // feed several transformers.
            transformer = new NdJavaXslTransformer(jTemplate.newTransformer());
        }
        catch (TransformerConfigurationException e)
        {
            // The stack trace is printed and the same exception is still wrapped and thrown.
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        return transformer;
    }
}
