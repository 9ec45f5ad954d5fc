/*
 * Checks TemplateGenerator's tag handling through a subclass whose prefix is gen and whose public
 * x method supplies the text for a gen:x tag. An unknown tag yields empty text and one error, and
 * text that ends inside a tag yields one error.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TemplateGeneratorTest {

    public static class Gen extends TemplateGenerator {
        public Gen() {
            super("gen");
        }

        public String x() {
            return "X";
        }
    }

    @Test
    void knownTagGivesItsTextUnknownTagOneError() {
        Gen gen = new Gen();
        TemplateGenerator.GeneratorSource source = gen.new GeneratorSource("t", "a <gen:x/> b <gen:y/> c");
        // y has no method, so its tag becomes an empty string and leaves two spaces between b and
        // c.
        assertEquals("a X b  c", gen.generate(source));
        assertEquals(1, gen.getErrors().length);
    }

    @Test
    void textEndingInsideATagIsOneParseError() {
        for (String text : new String[] {"a <gen:x", "a <gen:x "}) {
            Gen gen = new Gen();
            gen.new GeneratorSource("t", text);
            assertEquals(1, gen.getErrors().length, text);
        }
    }
}
