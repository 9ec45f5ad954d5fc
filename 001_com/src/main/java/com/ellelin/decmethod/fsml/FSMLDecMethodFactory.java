/*
 * Builds the FSML decision method and an empty decision area whose key set and list start null;
 * both constructors are package-private, so outside code gets these objects here.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodDecisionArea;
import com.ellelin.decmethod.DecMethodFactory;
import com.ellelin.decmethod.DecisionMethod;

/**
 * Factory to build a FSMLDecMethod object
 */
public class FSMLDecMethodFactory implements DecMethodFactory {

	/*  (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodFactory#createDecMethod(DecMethodDecisionArea)
	 */
	@Override
	public DecisionMethod createDecMethod(DecMethodDecisionArea dictionary) {
		// A null decision area makes the constructor throw IllegalArgumentException.
		return new FSMLDecMethod(dictionary);
	}
	
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodFactory#createDecisionArea()
	 */
	@Override
	public DecMethodDecisionArea createDecisionArea() {
		return new FSMLDecMethodDecisionArea();
	}

}
