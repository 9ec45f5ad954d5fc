package com.quarilix.util.xslt.java;

import com.quarilix.util.xslt.NdTransformerErrorListener;
import com.quarilix.util.xslt.NdURIResolver;
import com.quarilix.util.xslt.NdXslTemplates;
import com.quarilix.util.xslt.NdXslTransformationException;
import com.quarilix.util.xslt.NdXslTransformer;
import com.quarilix.util.xslt.NdXslTransformerFactory;

import java.io.File;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * A java wrapper for xsl transformer factory
 */
public class NdJavaXslTransformerFactory implements NdXslTransformerFactory
{
    //Attributes
    private static TransformerFactory transformerFactory = null;

    //Static Look Ups
    static
    {
        // A single TransformerFactory is shared by every instance of this class, so setAttribute,
        // setErrorListener and setURIResolver on one instance affect all of them.
        transformerFactory = TransformerFactory.newInstance();
        try
        {
            // An empty ACCESS_EXTERNAL_DTD value permits no protocol, so stylesheets cannot load
            // external DTDs.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        catch (IllegalArgumentException e)
        {
            // attribute not recognized by this implementation
        }
    }

    /**
     * Create a new Transformer object that performs a copy
     * of the source to the result.
     *
     * @return A Transformer object that may be used to perform a transformation in a single thread
     *
     * @throws NdXslTransformationException if it is not possible to create a Transformer instance
     */
    @Override
    public NdXslTransformer newTransformer() throws NdXslTransformationException
    {
        // The no-arg transformer copies the source to the result unchanged.
        NdXslTransformer transformer = null;
        try
        {
            Transformer jTransformer = transformerFactory.newTransformer();
            // When the factory returns null, this method returns null instead of throwing.
            if (jTransformer != null)
                transformer = new NdJavaXslTransformer(jTransformer);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        //  this except is necessary to catch the unexpected exception: which is not
        //  declared in the methods signature:
        catch (RuntimeException e)
        {
            throw new NdXslTransformationException(e);
        }
        return transformer;
    }

    /**
     * Process the Source into a Transformer object.  Care must
     * be given to know that this object can not be used concurrently in multiple threads.
     *
     * @param xslSource Path of the XSL stylesheet file
     *
     * @return A Transformer object capable of being used for transformation
     * purposes
     *
     * @throws NdXslTransformationException if it is not possible to create a Transformer instance
     */
    @Override
    public NdXslTransformer newTransformer(String xslSource) throws NdXslTransformationException
    {
        NdXslTransformer transformer = null;
        try
        {
            //So far only 'file' is supported
            File xslFile = new File(xslSource);
            // A missing file is reported here with its path; a path that exists but cannot be
            // parsed fails in newTransformer below.
            if (xslFile.exists() == true)
            {
                // Only a file path is accepted; the String is never treated as a URI, unlike
                // newTemplates(String).
                Transformer jTransformer = transformerFactory.newTransformer(new StreamSource(xslFile));
                if (jTransformer != null)
                    transformer = new NdJavaXslTransformer(jTransformer);
            }
            else
                throw new NdXslTransformationException("Transformation file not found at path " + xslSource);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        //  this except is necessary to catch the unexpected exception: which is not
        //  declared in the methods signature:
        catch (RuntimeException e)
        {
            throw new NdXslTransformationException(e);
        }
        return transformer;
    }

    /**
     * Process the Source into a Transformer object.  Care must
     * be given to know that this object can not be used concurrently in multiple threads.
     *
     * @param xslSource Reader pointing to the XSL stylesheet
     *
     * @return A Transformer object capable of being used for transformation
     * purposes
     *
     * @throws NdXslTransformationException if it is not possible to create a Transformer instance
     */
    @Override
    public NdXslTransformer newTransformer(Reader xslSource) throws NdXslTransformationException
    {
        NdXslTransformer transformer = null;
        try
        {
            Transformer jTransformer = transformerFactory.newTransformer(new StreamSource(xslSource));
            if (jTransformer != null)
                transformer = new NdJavaXslTransformer(jTransformer);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        //  this except is necessary to catch the unexpected exception: which is not
        //  declared in the methods signature:
        catch (RuntimeException e)
        {
            throw new NdXslTransformationException(e);
        }
        return transformer;
    }

    /**
     * Process the Source into a Template that can be used for multiples transformations
     *
     * @param xslSource System id of the XSL stylesheet
     *
     * @return A Templates object capable of being used for transformation
     * purposes
     *
     * @throws NdXslTransformationException if it is not possible to create a Templates instance
     */
    @Override
    public NdXslTemplates newTemplates(String xslSource) throws NdXslTransformationException
    {
        NdXslTemplates templates = null;
        try
        {
            // Here the String goes straight to StreamSource as a system id, so it may be a URI as
            // well as a path, and it is not checked for existence first.
            Templates jTemplate = transformerFactory.newTemplates(new StreamSource(xslSource));
            if (jTemplate != null)
                templates = new NdJavaXslTemplates(jTemplate);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        //  this except is necessary to catch the unexpected exception: which is not
        //  declared in the methods signature:
        catch (RuntimeException e)
        {
            throw new NdXslTransformationException(e);
        }
        return templates;

    }

    /**
     * Process the Source into a Templates that can be used for multiples transformations
     *
     * @param xslSource Reader pointing to the XSL stylesheet
     *
     * @return A Templates object capable of being used for transformation
     * purposes
     *
     * @throws NdXslTransformationException if it is not possible to create a Templates instance
     */
    @Override
    public NdXslTemplates newTemplates(Reader xslSource) throws NdXslTransformationException
    {
        NdXslTemplates templates = null;
        try
        {
            // A Reader gives no system id, so relative hrefs in the stylesheet have no base to
            // resolve against unless a URI resolver handles them.
            Templates jTemplate = transformerFactory.newTemplates(new StreamSource(xslSource));
            if (jTemplate != null)
                templates = new NdJavaXslTemplates(jTemplate);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new NdXslTransformationException(e);
        }
        //  this except is necessary to catch the unexpected exception: which is not
        //  declared in the methods signature:
        catch (RuntimeException e)
        {
            throw new NdXslTransformationException(e);
        }
        return templates;
    }

    @Override
    public Object getAttribute(String name)
    {
        return transformerFactory.getAttribute(name);
    }

    @Override
    public NdTransformerErrorListener getErrorListener()
    {
        // Returns null when the factory's listener does not implement NdTransformerErrorListener.
        ErrorListener listener = transformerFactory.getErrorListener();
        return (listener instanceof NdTransformerErrorListener) ? (NdTransformerErrorListener) listener : null;
    }

    @Override
    public void setAttribute(String name, Object value)
    {
        // An attribute the factory does not recognise throws IllegalArgumentException unwrapped.
        transformerFactory.setAttribute(name, value);
    }

    @Override
    public void setErrorListener(NdTransformerErrorListener ndTransformerErrorListener)
    {
        // The listener must also implement javax ErrorListener or this cast fails.
        transformerFactory.setErrorListener((ErrorListener) ndTransformerErrorListener);
    }

    @Override
    public void setURIResolver(NdURIResolver ndURIResolver)
    {
        // The resolver must also implement javax URIResolver; NdURIResolver alone declares no
        // methods, so the cast fails without it.
        transformerFactory.setURIResolver((URIResolver) ndURIResolver);
    }

    @Override
    public NdURIResolver getURIResolver()
    {
        return (NdURIResolver) transformerFactory.getURIResolver();
    }
}
