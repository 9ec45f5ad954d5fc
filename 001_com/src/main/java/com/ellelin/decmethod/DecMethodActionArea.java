package com.ellelin.decmethod;

import java.util.List;
import java.util.Set;

/**
 * An abstraction of a DecisionMethod action area.
 *
 */

public interface DecMethodActionArea extends DecMethodEntity {

    /**
     * Gets the unordered collection of action area keys.
     *
     */
    public Set getDecisionKeySet();

    /**
     * Gets the ordered collection of action area keys.
     *
     */
    public List getDecisionKeyList();

}
