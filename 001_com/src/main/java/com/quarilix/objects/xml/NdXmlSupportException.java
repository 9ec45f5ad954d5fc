package com.quarilix.objects.xml;

import com.quarilix.util.NdWrappedException;

/**
 * This exception relates to a problem specifically with XML support.
 */
public class NdXmlSupportException extends NdWrappedException {

    /**
     * Carries only a message; no underlying cause is wrapped here.
     */
    public NdXmlSupportException(String message) {
        super(message);
    }
}
