package com.ellelin.decmethod;

import java.util.List;
import java.util.Set;

/**
 * An abstraction of a DecisionMethod decision area.
 *
 */

public interface DecMethodDecisionArea extends DecMethodEntity {

    /**
     * Gets all the decision keys found in this decision area.
     *
     */
    public Set getDecisionKeySet();

    /**
     * Gets the ordered collection of decision area keys.
     *
     */
    public List getDecisionKeyList();

}
