package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.JsonStringConstant;

/**
 * An action whose code is given as an SRL string.
 */
public interface SrlAction extends Action {
	/**
	 * The SRL string of the action
	 *
	 * @return JsonStringConstant
	 */
	JsonStringConstant getCodeString();
}
