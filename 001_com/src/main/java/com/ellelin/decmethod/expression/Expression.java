package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.type.Type;

/**
 * An entity that has a type.
 *
 */
public interface Expression extends DecMethodEntity {

    /**
     * Gets the type of this expression.
     *
     * @return the type of this expression.
     */
    Type getType();
}
