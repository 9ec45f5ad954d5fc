package com.quarilix.proxy;

/**
 * Objects that can supply a label for themselves.
 */
public interface Labelled {

    /**
     * Returns a <em>label</em> for this object.
     */
    String getLabel();
}
