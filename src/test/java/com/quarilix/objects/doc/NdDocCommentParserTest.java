/*
 * Checks NdDocCommentParser in two ways. It runs the parser's main in a child JVM on a written
 * comment file and checks the printed warnings and echoed lines. It also parses strings directly
 * to check how the first sentence is split into getFsTags, with the rest going to getOsTags.
 */
package com.quarilix.objects.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdDocCommentParserTest {

    @TempDir
    Path dir;

    /** Runs the program on a comment file, as its start line does, and reads what it prints. */
    @Test
    void showPrintsWarningsAndTags() throws Exception {
        Path doc = Files.write(dir.resolve("add.doc"), Arrays.asList(
            "// Adds two numbers. See {@link Calc the calculator}.",
            "// @param a the first number",
            "// @return the sum",
            "// @see \"Calculator guide",
            "// @author"));
        // Starts the java binary of the running JDK with the same class path, so the child can
        // load the parser, and passes "show" and the file path.
        Process p = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            NdDocCommentParser.class.getName(), "show", doc.toString())
            .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An exit code other than 0 fails the test and shows the output.
        assertEquals(0, p.waitFor(), out);
        // The number in parentheses matches the file line: the @see line is fourth and the @author
        // line is fifth.
        assertTrue(out.contains("SRLdoc warning(4): The tag @see is missing the closing quote: \"Calculator guide"), out);
        assertTrue(out.contains("SRLdoc warning(5): The tag @author has no arguments."), out);
        assertTrue(out.contains("// Adds two numbers. See {@link Calc the calculator}."), out);
        assertTrue(out.contains("// @param a the first number"), out);
    }

    /** Outside English the sentence break comes from BreakIterator; the first break ends the first sentence. */
    @Test
    void firstSentenceEndsAtTheFirstBreak() {
        NdDocComment doc = new NdDocCommentParser(Locale.GERMAN)
            .parse("// First one. Second {@link X} third. Fourth.\n", true);
        NdDocCommentTag[] first = doc.getFsTags();
        assertEquals(1, first.length);
        // The first sentence keeps its trailing space, "First one. ".
        assertEquals("First one. ", first[0].getValue());
        // Everything after the first break yields three tags.
        assertEquals(3, doc.getOsTags().length);
    }

    /** A '{' that ends the comment is plain text. */
    @Test
    void braceAtTheEndIsText() {
        NdDocComment doc = new NdDocCommentParser(Locale.ENGLISH).parse("// Opens a block {", true);
        // A '{' with nothing after it starts no inline tag, so the text stays one first-sentence
        // tag.
        assertEquals(1, doc.getFsTags().length);
    }
}
