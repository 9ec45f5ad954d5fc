/*
 * Adapts a javax.xml.transform.Transformer to the NdXslTransformer interface by forwarding each
 * call to the wrapped instance. Every transform overload wraps its input in a StreamSource or
 * DOMSource and its output in a StreamResult or DOMResult. It then runs one transformation and
 * rethrows any TransformerException as NdXslTransformationException. Parameters and output
 * properties set beforehand stay on the wrapped transformer and apply to every later transform
 * call until they are cleared or overwritten.
 */
package com.quarilix.util.xslt.java;

import com.quarilix.util.xslt.NdTransformerErrorListener;
import com.quarilix.util.xslt.NdXslTransformationException;
import com.quarilix.util.xslt.NdXslTransformer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

public class NdJavaXslTransformer implements NdXslTransformer
{
    private Transformer jTransformer;

    /**
     * Instances come from NdJavaXslTransformerFactory and NdJavaXslTemplates, which pass in a
     * newly created Transformer. The wrapper adds no synchronization, so each instance must be
     * used by one thread at a time.
     */
    public NdJavaXslTransformer(Transformer jTransformer)
    {
        this.jTransformer = jTransformer;
    }

    @Override
    public void setParameter(String name, Object value)
    {
        this.jTransformer.setParameter(name, value);
    }

    /**
     * DOMResult adds the output nodes under outNode, so the caller reads the result from the node
     * it passed in.
     */
    @Override
    public void transform(Reader xmlInput, Node outNode) throws NdXslTransformationException
    {
        try
        {
            //Execute the transform
            jTransformer.transform(new StreamSource(xmlInput), new DOMResult(outNode));
        }
        catch (TransformerException e)
        {
            throw new NdXslTransformationException(e);
        }
    }

    /**
     * This method does not close the writer; the caller owns it and closes it after the call
     * returns.
     */
    @Override
    public void transform(Reader xmlInput, Writer outputWriter) throws NdXslTransformationException
    {
        try
        {
            //Execute the transform
            jTransformer.transform(new StreamSource(xmlInput), new StreamResult(outputWriter));
        }
        catch (TransformerException e)
        {
            throw new NdXslTransformationException(e);
        }
    }

    @Override
    public void transform(Node xmlInput, Node outNode) throws NdXslTransformationException
    {
        try
        {
            //Execute the transform
            jTransformer.transform(new DOMSource(xmlInput), new DOMResult(outNode));
        }
        catch (TransformerException e)
        {
            throw new NdXslTransformationException(e);
        }
    }

    /**
     * With a byte stream the parser works out the encoding from the input itself, unlike the
     * Reader overloads, whose text is already decoded.
     */
    @Override
    public void transform(InputStream xmlInput, OutputStream outputStream) throws NdXslTransformationException
    {
        try
        {
            //Execute the transform
            jTransformer.transform(new StreamSource(xmlInput), new StreamResult(outputStream));
        }
        catch (TransformerException e)
        {
            throw new NdXslTransformationException(e);
        }
    }

    @Override
    public void transform(Node xmlInput, Writer outputWriter) throws NdXslTransformationException
    {
        try
        {
            //Execute the transform
            jTransformer.transform(new DOMSource(xmlInput), new StreamResult(outputWriter));
        }
        catch (TransformerException e)
        {
            throw new NdXslTransformationException(e);
        }
    }

    /**
     * Unlike the other methods, this one does nothing instead of failing when no transformer is
     * held.
     */
    @Override
    public void clearParameters()
    {
        if (this.jTransformer != null)
        {
            this.jTransformer.clearParameters();
        }
    }

    /**
     * The wrapped Transformer rejects an unrecognized property name with IllegalArgumentException,
     * which passes through unchanged.
     */
    @Override
    public void setOutputProperty(String name, String value)
    {
        this.jTransformer.setOutputProperty(name, value);
    }

    @Override
    public NdTransformerErrorListener getErrorListener()
    {
        // Returns null when the installed listener is a plain javax ErrorListener, such as the
        // default one, that does not implement NdTransformerErrorListener.
        ErrorListener listener = this.jTransformer.getErrorListener();
        if (listener instanceof NdTransformerErrorListener)
        {
            return (NdTransformerErrorListener) listener;
        }
        return null;
    }

    @Override
    public void setErrorListener(NdTransformerErrorListener transformerErrorListener) throws IllegalArgumentException
    {
        // The listener must also implement javax ErrorListener, as NdTransformerErrorListenerImpl
        // does, or the cast throws ClassCastException.
        this.jTransformer.setErrorListener((ErrorListener) transformerErrorListener);
    }
}
