/*
 * Checks that NdGenerator records exactly one exception when the source text ends inside an
 * unclosed tag, with or without a trailing space.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdGeneratorTest {

    @Test
    void textEndingInsideATagIsOneParseError() {
        for (String text : new String[] {"a <gen:x", "a <gen:x "}) {
            NdGenerator gen = new NdGenerator("gen");
            gen.new GeneratorSource("t", text);
            assertEquals(1, gen.getExceptions().length, text);
        }
    }
}
