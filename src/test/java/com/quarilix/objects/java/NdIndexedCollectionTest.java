package com.quarilix.objects.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdIndexedCollectionTest {

    /** With a lower bound of 1, appended values follow one another from index 1 on. */
    @Test
    void appendsAfterTheLastElementWhenTheLowerBoundIsNotZero() {
        NdModifiableIndexedCollection list = NdModifiableIndexedCollection.newModifiableIndexedCollection(0, 1);
        list.append("a");
        list.append("b");
        assertEquals(2, list.getCount());
        // Nothing is stored below the lower bound, so the values sit at 1 and 2 and the count is
        // 2.
        assertEquals("a", list.getElement(1));
        assertEquals("b", list.getElement(2));
    }

    /** A cloned array holds the values of the original. */
    @Test
    void cloneOfAnArrayKeepsItsValues() throws Exception {
        NdNativeIndexedCollectionBase array = new NdNativeIndexedCollectionBase(new String[] {"a", "b"});
        NdNativeIndexedCollectionBase copy = (NdNativeIndexedCollectionBase) array.clone();
        // The copy holds both values at the positions they had in the original.
        assertEquals("a", copy.elementAt(0));
        assertEquals("b", copy.elementAt(1));
    }
}
