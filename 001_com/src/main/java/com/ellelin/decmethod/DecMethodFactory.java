package com.ellelin.decmethod;

/**
 * An abstraction of the decision method factory.
 *
 */
public interface DecMethodFactory {

    /**
     * Creates new instance of DecMethodDecisionArea.
     *
     */
    public DecMethodDecisionArea createDecisionArea();

    /**
     * Creates DecisionMethod for the given decision area.
     *
     */
    public DecisionMethod createDecMethod(DecMethodDecisionArea decisionArea);
}
