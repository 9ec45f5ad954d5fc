/*
 * Checks the edit list LcsDiff gives for two short sequences.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class LcsDiffTest {

    @Test
    void editsTurnFirstSequenceIntoSecond() {
        Object[][] edits = new LcsDiff(new Object[] {"a", "b", "c", "d"}, new Object[] {"a", "c", "d", "e"}).getEdits();
        // Each edit pairs an element with 0 for kept, -1 for only in the first and 1 for only in
        // the second: "b" is dropped and "e" is added.
        assertArrayEquals(new Object[][] {{"a", 0}, {"b", -1}, {"c", 0}, {"d", 0}, {"e", 1}}, edits);
    }
}
