package com.ellelin.decmethod;

import java.util.Set;

/**
 * An abstraction of a decision method header.
 *
 */
public interface DecMethodHeader {

    /**
     * Gets the copyright string for this decision method.
     *
     */
    public String getCopyright();

    /**
     * Gets the timestamp string for this decision method.
     *
     */
    public String getTimeStamp();

    /**
     * Gets the descriptive string for this decision method.
     *
     */
    public String getDescription();

    /**
     * Gets the decision method origin.
     *
     */
    public DecMethodOrigin getSource();

    /**
     * Gets the meta data of the destinations, if available.
     *
     */
    public DecMethodOrigin getDestination();

    /**
     * Gets the unordered, optional collection of Info's in the header.
     *
     */
    public Set getInfo();
}
