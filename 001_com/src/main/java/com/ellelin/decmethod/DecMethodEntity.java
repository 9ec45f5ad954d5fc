package com.ellelin.decmethod;

import java.util.List;

/**
 * DecisionMethod's abstraction of an entity. A syntactically significant element of the decision method. The entities form a hierarchical structure.
 *
 */
public interface DecMethodEntity extends DecMethodEntitySymbolTable {

    /**
     * Get the location in source code from which this Decmethod entity was created
     *
     */
    public SourceLocation getSourceLocation();

    /**
     * Gets the entity ID.
     *
     */
    public int getEntityId();

    /**
     * Get the parent of this DecisionMethod entity
     *
     */
    public DecMethodEntity getParent();

    /**
     * Get the children of this DecisionMethod entity
     *
     */
    public List getChildren();
}
