package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.StringConstant;

/**
 * Instantiation element node that also carries a level key.
 */
public interface TestInstantiationElementNode extends InstantiationElementNode {
    /**
     * Returns the level key for the node
     */
    StringConstant getLevelKey();

}
