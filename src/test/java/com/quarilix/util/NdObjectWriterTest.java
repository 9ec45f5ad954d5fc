/*
 * Saves a Hashtable that holds itself with NdObjectWriter and reads it back with NdObjectReader,
 * through byte streams in memory.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class NdObjectWriterTest {

    @Test
    void savesAndLoadsHashtableThatHoldsItself() throws Exception {
        Hashtable table = new Hashtable();
        table.put("self", table);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new NdObjectWriter(bytes).saveObject(table);
        Hashtable loaded = (Hashtable) new NdObjectReader(new ByteArrayInputStream(bytes.toByteArray())).loadObject();
        // assertSame, not assertEquals, proves the loop is restored as one shared object and not
        // as a copy.
        assertSame(loaded, loaded.get("self"));
    }
}
