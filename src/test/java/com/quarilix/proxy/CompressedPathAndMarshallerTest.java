/*
 * Checks the text of a CompressedPath, what happens when one path is copied onto another base
 * name, and that NdDynamicMarshaller without a proxy builder returns arrays unchanged.
 */
package com.quarilix.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class CompressedPathAndMarshallerTest {

    @Test
    void aSegmentEqualToTheBaseNameIsCopiedAsTheBaseName() {
        // One raw Hashtable of references is shared by every path in this test.
        Hashtable refs = new Hashtable();
        CompressedPath path = new CompressedPath(refs, "n");
        path.addSegment("a");
        path.addSegment("n");
        path.addSegment("a");
        // Under base n, the second and third segments are written as references rather than
        // literally.
        assertEquals("n.a.$0.$1", path.toString());
        CompressedPath copy = new CompressedPath(refs, "m");
        copy.addAll(path);
        // Copied under base m, the segment that equaled the old base n is written out as n, while
        // the last segment stays a reference.
        assertEquals("m.a.n.$1", copy.toString());

        CompressedPath self = new CompressedPath(refs, "n");
        self.addSegment("n");
        CompressedPath sameBase = new CompressedPath(refs, "n");
        sameBase.addAll(self);
        // Copying onto a path with the same base n gives a path equal to the source.
        assertEquals(self, sameBase);
    }

    @Test
    void aMarshallerWithoutProxyBuilderLeavesArraysAsTheyAre() {
        NdDynamicMarshaller marshaller = new NdDynamicMarshaller();
        String[] values = {"a", "b"};
        // assertSame shows that the very same array returns in both directions, not a copy.
        assertSame(values, marshaller.marshalObject(values));
        assertSame(values, marshaller.unmarshalObject(values));
    }
}
