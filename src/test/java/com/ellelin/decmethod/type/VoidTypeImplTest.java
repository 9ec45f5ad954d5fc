/*
 * Checks that the void type from a fresh default type context reports itself as void and as not
 * primitive.
 */
package com.ellelin.decmethod.type;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VoidTypeImplTest {

	@Test
	void voidIsVoidAndNotPrimitive() {
		VoidType type = new DefaultTypeContext().getVoidType();
		assertTrue(type.isVoid());
		assertFalse(type.isPrimitive());
	}
}
