/*
 * Contract for an action entity with a long id, name and description.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodEntity;

public interface Action extends DecMethodEntity
{
    long getId();
    
    String getDescription();
    
    String getName();
}
