package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.Constant;

/**
 * A value action maintains a constant that gives the value of the action.
 *
 */
public interface ValueAction extends Action {

    /**
     * Gets the constant that gives the value of the action.
     *
     * @return a value assigned to this action
     */
    Constant getValue();
}
