package com.ellelin.decmethod;

import com.ellelin.decmethod.dag.LeveledDAG;

/**
 * An abstraction of a leveled DAG decision method.
 *
 */

public interface LeveledDAGDecMethod extends DecisionMethod {

    /**
     * Gets the associated leveled DAG.
     *
     */
    public LeveledDAG getLeveledDAG();

    /**
     * Gets the maximum number of levels that are used in the DAG.
     *
     */
    public int getMaxLevelsNum();

    /**
     * Sets the maximum number of levels that are used in the DAG.
     *
     */
    public void setMaxLevelsNum(int theMaxLevelsNum);
}
