package com.ellelin.decmethod.dag;

/**
 * A mutable DAG without levels.
 *
 */
public interface UnleveledDAG extends MutableDAG {

}
