package com.ellelin.decmethod;

import com.ellelin.decmethod.dag.DAG;

/**
 * An abstraction of a DAG decision method.
 *
 */

public interface DAGDecMethod extends DecisionMethod {

    /**
     * Gets the associated DAG.
     *
     */
    public DAG getDAG();
}
