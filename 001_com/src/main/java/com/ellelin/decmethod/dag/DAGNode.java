package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.DecMethodEntity;

/**
 * Node in a DAG, identified by an integer id.
 */
public interface DAGNode extends DecMethodEntity
{
    int getId();
    
    String getName();
    
    boolean isSynthetic();
    
    boolean isRootNode();
    
    boolean isActionNode();
    
    Attribute getAttribute(String key);
}
