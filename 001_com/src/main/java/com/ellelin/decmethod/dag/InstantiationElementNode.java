package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.StringConstant;

/**
 * Provides an interface for the nodes of a DAG implementation containing an
 * instantiation element (e.g. value, set, action). This node also carries the
 * element's key.
 */

public interface InstantiationElementNode extends DAGNode {

    /**
     * @return StringConstant representing associated key for this node
     */
    public StringConstant getReferenceKey();

}
