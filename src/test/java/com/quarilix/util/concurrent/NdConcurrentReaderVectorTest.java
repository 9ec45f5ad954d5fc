/*
 * Checks NdConcurrentReaderVector's toString: slots that only setSize added are left out, while a
 * null added as an element prints as null.
 */
package com.quarilix.util.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdConcurrentReaderVectorTest {
	@Test
	void toStringWithNullsListsTheElements() {
		NdConcurrentReaderVector grown = new NdConcurrentReaderVector();
		grown.addElement("a");
		grown.setSize(3);
		assertEquals("[a]", grown.toString());

		NdConcurrentReaderVector holed = new NdConcurrentReaderVector();
		holed.addElement("a");
		holed.addElement(null);
		holed.addElement("c");
		assertEquals("[a, null, c]", holed.toString());
	}
}
