/*
 * Checks NdRegularExpression's find-style match, group indexing, split, refusal of bad syntax, and
 * exactMatch over the whole input. Also checks a matcher that NdDefaultMatcherFactory builds from
 * a class name, parameter types and arguments.
 */
package com.quarilix.patterns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NdRegularExpressionTest {

    @Test
    void matchesSplitsAndRefusesBadSyntax() throws Exception {
        // The match is found inside "t 12-34", and submatch 0 is the first capture group "12", not
        // the whole match.
        NdRegExMatch match = new NdRegularExpression("(\\d+)-(\\d+)", null).match("t 12-34");
        assertEquals("12-34", match.getMatch());
        assertEquals("12", match.getSubmatch(0));
        // The separator is a comma with optional whitespace, so "a, b,c" splits into a, b, c.
        assertArrayEquals(new String[] {"a", "b", "c"}, new NdRegularExpression(",\\s*", null).split("a, b,c"));
        // An unbalanced parenthesis is refused when the expression is constructed.
        assertThrows(NdRegExSyntaxException.class, () -> new NdRegularExpression("a(b", null));
    }

    @Test
    void exactMatchFindsAWholeInputMatchBehindAShorterFirstMatch() throws Exception {
        // The first match of a|ab on "ab" is just "a", and of a+? on "aaa" a single a; exactMatch
        // is still true, so it seeks a match covering the whole input.
        assertTrue(new NdRegularExpression("a|ab", null).exactMatch("ab"));
        assertTrue(new NdRegularExpression("a+?", null).exactMatch("aaa"));
        // "abc" has no match covering all of it, and "b" occurs in "ab" only as a part.
        assertFalse(new NdRegularExpression("a|ab", null).exactMatch("abc"));
        assertFalse(new NdRegularExpression("b", null).exactMatch("ab"));
    }

    @Test
    void factoryMakesAWholeStringMatcher() {
        NdDefaultMatcherFactory factory = new NdDefaultMatcherFactory();
        // The matcher class is named without a package and constructed with the single String
        // argument "a+b".
        factory.setInstantiationClassName("NdStringPatternMatcher");
        factory.setInstantiationArgsParameterTypes(new Class[] {String.class});
        factory.setInstantiationArgs(new Object[] {"a+b"});
        NdMatcher matcher = factory.getMatcher();
        assertTrue(matcher.matches("aab"));
        // "xaab" contains aab yet fails, so the matcher tests the whole string.
        assertFalse(matcher.matches("xaab"));
    }
}
