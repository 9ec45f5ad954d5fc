package com.quarilix.objects.java5;

import com.quarilix.objects.base.StackFactory;
import com.quarilix.objects.base.ObjectSequence;

/**
 * Produces a sequence of objects from the current Thread's stack.
 */
public class NdJava5StackFactory extends StackFactory {

	/**
	 * A new sequence is made on every call, so each one captures the stack at its own point of
	 * creation.
	 */
	@Override
	public ObjectSequence createStackTraceSource() {
			return new ObjectStack();
	}
	
}
