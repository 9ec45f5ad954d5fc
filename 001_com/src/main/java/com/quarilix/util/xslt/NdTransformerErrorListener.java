package com.quarilix.util.xslt;

import java.util.List;

/**
 * Adapter to generic ErrorListener: keeps the warnings, errors and fatal errors of a
 * transformation, each as a {@link NdTransformationErrorHolder}, to be read afterwards.
 */
public interface NdTransformerErrorListener
{
    /**
     * Each list holds NdTransformationErrorHolder entries and is read after the transformation.
     */
    public List getErrors();

    public List getFatalErrors();

    public List getWarnings();
}
