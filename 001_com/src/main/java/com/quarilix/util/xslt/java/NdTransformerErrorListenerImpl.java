/*
 * Collects every warning, recoverable error and fatal error reported during an XSLT transformation
 * into three lists of NdTransformationErrorHolder. Each holder copies the location and message
 * from its TransformerException. Warnings and errors let processing continue, while a fatal error
 * is recorded and then rethrown to stop it.
 */
package com.quarilix.util.xslt.java;

import com.quarilix.util.xslt.NdTransformationErrorHolder;
import com.quarilix.util.xslt.NdTransformerErrorListener;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class NdTransformerErrorListenerImpl implements NdTransformerErrorListener, ErrorListener
{
    /**
     * The lists grow across all transformations that share this listener, and nothing here clears
     * them. The getters return these same lists, not copies.
     */
    private ArrayList errors = new ArrayList();
    private ArrayList warnings = new ArrayList();
    private ArrayList fatalErrors = new ArrayList();

    @Override
    public void error(TransformerException exception) throws TransformerException
    {
        errors.add(toErrorHolder(exception));
    }

    @Override
    public void fatalError(TransformerException exception) throws TransformerException
    {
        fatalErrors.add(toErrorHolder(exception));
        // Rethrowing after recording ends the transformation, so the caller receives the exception
        // while its holder stays in the fatal list.
        throw exception;
    }

    @Override
    public void warning(TransformerException exception) throws TransformerException
    {
        warnings.add(toErrorHolder(exception));
    }

    @Override
    public List getErrors()
    {
        return errors;
    }

    @Override
    public List getFatalErrors()
    {
        return fatalErrors;
    }

    @Override
    public List getWarnings()
    {
        return warnings;
    }

    /**
     * Convert an exception into a holder
     *
     * @param exception to be converted
     *
     * @return holder equivalent to that exception
     */
    private NdTransformationErrorHolder toErrorHolder(TransformerException exception)
    {
        NdTransformationErrorHolder holder = new NdTransformationErrorHolder();

        //Check if we have something
        if (exception == null)
            return holder;

        //Set the location info if available
        if (exception.getLocator() != null)
        {
            // Without a locator the holder keeps line and column 0, so its toString prints "Line -
            // 0 Col - 0 : msg". A locator that reports -1 for an unknown value makes toString omit
            // it.
            holder.setLineNumber(exception.getLocator().getLineNumber());
            holder.setColumnNumber(exception.getLocator().getColumnNumber());
            holder.setSystemId(exception.getLocator().getSystemId());
            holder.setPublicId(exception.getLocator().getPublicId());
        }

        holder.setLocalizedMessage(exception.getLocalizedMessage());
        holder.setMessage(exception.getMessage());

        return holder;

    }
}
