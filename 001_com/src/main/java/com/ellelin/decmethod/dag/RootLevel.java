package com.ellelin.decmethod.dag;

/**
 * Used as the first level in a leveled DAG. Performs no function other than
 * connecting the level that should be evaluated first.
 */
public interface RootLevel extends Level {}
