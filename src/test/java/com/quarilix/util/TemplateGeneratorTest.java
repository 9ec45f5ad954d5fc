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
        assertEquals("a X b  c", gen.generate(source));
        assertEquals(1, gen.getErrors().length);
    }
}
