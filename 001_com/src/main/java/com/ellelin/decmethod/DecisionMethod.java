package com.ellelin.decmethod;

import java.util.Set;

/**
 * An abstraction of DecisionMethod.
 *
 */

public interface DecisionMethod extends DecMethodEntity {

    /**
     * Gets the decisionmethod header, if it is available.
     *
     */
    public DecMethodHeader getHeader();

    /**
     * Gets the decisionarea.
     *
     */
    public DecMethodDecisionArea getDecisionArea();

    /**
     * Gets the actionarea.
     *
     */
    public DecMethodActionArea getActionArea();

    /**
     * Gets the label of the decisionmethod.
     *
     */
    public String getLabel();

    /**
     * Gets the unordered collection of all the actions in a decisionmethod.
     *
     */
    public Set getActions();
}
