/*
 * Sends a bean with public fields through NdJsonUtil.toJSON and back through fromJSON. It checks
 * that the name, count and Date come back equal, and that a field left null is not written.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;

import org.junit.jupiter.api.Test;

class NdJsonUtilTest {

    public static class Item {
        public String name;
        public int count;
        public Date when;
        public String note;
    }

    @Test
    void objectGoesToJsonAndBack() throws Exception {
        Item item = new Item();
        item.name = "x";
        item.count = 3;
        item.when = new Date(946782245678L);
        String json = NdJsonUtil.toJSON(item, null);
        // note is never set, so it stays null, and its key must not appear in the JSON.
        assertFalse(json.contains("note"));
        Item back = NdJsonUtil.fromJSON(json, Item.class, null);
        assertEquals("x", back.name);
        assertEquals(3, back.count);
        assertEquals(item.when, back.when);
    }
}
