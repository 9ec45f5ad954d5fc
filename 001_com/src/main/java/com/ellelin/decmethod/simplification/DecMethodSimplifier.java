package com.ellelin.decmethod.simplification;

import com.ellelin.decmethod.DecisionMethod;

/**
 * Turns a decision method into a simplified one and notifies the listeners that have been
 * registered.
 */
public interface DecMethodSimplifier {

    /**
     * Simplifies the given decision method <code>sourceDecMethod</code>, producing its simplified
     * version
     * @param context - a context with respect to this simplification
     * @param sourceDecMethod - a {@link com.ellelin.decmethod.DecisionMethod} which should be processed
     * to produce its simplified version
     * @return Simplified version of the given decision method as a {@link com.ellelin.decmethod.DecisionMethod}
     * @throws DecMethodSimplificationException in case of simplification process error
     */
    public DecisionMethod simplify(final DecMethodSimplificationContext context, final DecisionMethod sourceDecMethod) throws DecMethodSimplificationException;

    /**
     * Adds a {@link com.ellelin.decmethod.simplification.DecMethodSimplifierListener} to this DecMethodSimplifier
     * @param listener {@link com.ellelin.decmethod.simplification.DecMethodSimplifierListener} to be added
     */
    public void addListener(final DecMethodSimplifierListener listener);

    /**
     * Removes a {@link com.ellelin.decmethod.simplification.DecMethodSimplifierListener} from this DecMethodSimplifier
     * @param listener {@link com.ellelin.decmethod.simplification.DecMethodSimplifierListener} to be removed
     */
    public void removeListener(final DecMethodSimplifierListener listener);

}
