package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.StringConstant;

/**
 * DAG node that holds a reference key and a level key; it is neither a root nor an action node.
 */
public class TestInstantiationElementNodeImpl extends DoubleLinkedNodeImpl implements TestInstantiationElementNode {

    private StringConstant referenceKey;
    private StringConstant levelKey;

    /* package */ TestInstantiationElementNodeImpl(StringConstant referenceKey, StringConstant levelKey, SourceLocation sl) {
        // The node's name is the reference key's text, so a null reference key fails here.
        super(DECMETHOD_DAG_TEST_INSTANTIATION_ELEMENT_NODE, referenceKey.toString(), sl);
        this.referenceKey = referenceKey;
        this.levelKey = levelKey;
        // Child order is reference key at index 0, then level key at index 1.
        addChild(referenceKey);
        addChild(levelKey);
    }

    /**
     * Whether the node is root.
     */
    @Override
    public boolean isRootNode() {
        return false;
    }

    /**
     * Whether the node is an action node.
     */
    @Override
    public boolean isActionNode() {
        return false;
    }

    /**
     * Returns the Reference Key for the node
     */
    @Override
    public StringConstant getReferenceKey() {
        return referenceKey;
    }

    /**
     * Returns the  Key for the level
     */
    @Override
    public StringConstant getLevelKey() {
        return levelKey;
    }
}
