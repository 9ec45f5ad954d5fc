/*
 * Runs NdCobolCodeSplitter on a small COBOL program with one nested program. It splits both by
 * line limit and by nested program, through the static methods and once through main in a separate
 * JVM. Splitting by lines moves the lines after the first into numbered copy files and puts a Copy
 * statement for each file in their place. Splitting by program moves the nested program into a
 * copy file named after it. Several tests also check that no .old file is left beside the source.
 */
package com.quarilix.util.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdCobolCodeSplitterTest {

    /**
     * Twelve lines: a Process line, then MAINPROG, with SUBPROG nested inside it from the second
     * ID Division through its own End Program line.
     */
    static final List<String> PROGRAM = Arrays.asList(
        "       Process APOST",
        "       ID Division.",
        "       Program-ID. MAINPROG.",
        "       Procedure Division.",
        "           Call \"SUBPROG\".",
        "           Stop Run.",
        "       ID Division.",
        "       Program-ID. SUBPROG.",
        "       Procedure Division.",
        "           Goback.",
        "       End Program SUBPROG.",
        "       End Program MAINPROG.");

    @TempDir
    Path dir;

    @Test
    void splitsByLinesIntoCopyFilesKeepingEveryLine() throws Exception {
        Path src = Files.write(dir.resolve("prog.cbl"), PROGRAM);
        // With a limit of 4, the eleven lines after the Process line fill copy files of 4, 4 and 3
        // lines. That gives three files, and the source keeps its first line followed by one Copy
        // line per file.
        assertEquals(3, NdCobolCodeSplitter.split("BA", 4, src.toFile()));
        assertEquals(Arrays.asList(PROGRAM.get(0), "        Copy BA1.", "        Copy BA2.", "        Copy BA3."),
            Files.readAllLines(src));
        assertEquals(PROGRAM.subList(1, 5), Files.readAllLines(dir.resolve("BA1.cpy")));
        // the last copy file holds the tail of the program
        assertEquals(PROGRAM.subList(9, 12), Files.readAllLines(dir.resolve("BA3.cpy")));
        assertFalse(Files.exists(dir.resolve("prog.cbl.old")));
    }

    @Test
    void splitOfSourceTextKeepsNonAsciiCharacters() throws Exception {
        List<String> accented = new ArrayList<>(PROGRAM);
        accented.set(4, "           Display \"Gr\u00f6\u00dfe \u00e9t\u00e9\".");
        String code = String.join("\n", accented) + "\n";
        // This overload takes the code as a string along with the source path. Its copy files read
        // back correctly in the platform charset, accented characters included.
        assertEquals(3, NdCobolCodeSplitter.split("BA", 4, code, dir.resolve("prog.cbl").toString()));
        assertEquals(accented.subList(1, 5), Files.readAllLines(dir.resolve("BA1.cpy"), Charset.defaultCharset()));
    }

    @Test
    void splitsByProgramIntoNestedProgramCopyFile() throws Exception {
        Path src = Files.write(dir.resolve("prog.cbl"), PROGRAM);
        // Called with 0, it gives one copy file, SUBPROG.cpy. Its first five lines run from
        // SUBPROG's ID Division to its End Program line. The source keeps a Copy SUBPROG line
        // ahead of MAINPROG's End Program and no longer holds SUBPROG's Program-ID.
        assertEquals(1, NdCobolCodeSplitter.splitByProgram("BA", 0, src.toFile()));
        assertEquals(PROGRAM.subList(6, 11), Files.readAllLines(dir.resolve("SUBPROG.cpy")).subList(0, 5));
        List<String> main = Files.readAllLines(src);
        assertTrue(main.contains("        Copy SUBPROG."), main.toString());
        assertTrue(main.indexOf("       End Program MAINPROG.") > main.indexOf("        Copy SUBPROG."), main.toString());
        assertFalse(main.contains("       Program-ID. SUBPROG."), main.toString());
    }

    @Test
    void splitsByProgramAFileHoldingOneProgram() throws Exception {
        List<String> single = Arrays.asList(
            "       ID Division.",
            "       Program-ID. ONLY.",
            "       Procedure Division.",
            "           Stop Run.",
            "       End Program ONLY.");
        Path src = Files.write(dir.resolve("only.cbl"), single);
        // With no nested program there is nothing to move: 0 is returned and the original lines
        // still open the source.
        assertEquals(0, NdCobolCodeSplitter.splitByProgram("BA", 0, src.toFile()));
        assertEquals(single, Files.readAllLines(src).subList(0, single.size()));
        assertFalse(Files.exists(dir.resolve("only.cbl.old")));
    }

    @Test
    void plainFileNameSplitsBesideTheFile() throws Exception {
        Path src = Files.write(dir.resolve("prog.cbl"), PROGRAM);
        // Runs main in a new JVM with the temporary folder as its working directory, so the bare
        // name prog.cbl resolves there. With no prefix argument the copy files are still named BA1
        // and so on, beside the source.
        Process p = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            NdCobolCodeSplitter.class.getName(), "-file", "prog.cbl", "-linelimit", "4")
            .directory(dir.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
        assertEquals(PROGRAM.subList(1, 5), Files.readAllLines(dir.resolve("BA1.cpy")));
        // Line index 3 of the rewritten source is the third Copy line, after the kept Process line
        // and the first two Copy lines.
        assertEquals("        Copy BA3.", Files.readAllLines(src).get(3));
        assertFalse(Files.exists(dir.resolve("prog.cbl.old")));
    }

    @Test
    void shortFileIsLeftAloneAndMissingFileFails() throws Exception {
        Path src = Files.write(dir.resolve("prog.cbl"), PROGRAM);
        // A limit of 100 exceeds the program's length, so 0 is returned and the file is unchanged.
        // A file that does not exist throws FileNotFoundException.
        assertEquals(0, NdCobolCodeSplitter.split("BA", 100, src.toFile()));
        assertEquals(PROGRAM, Files.readAllLines(src));
        assertThrows(java.io.FileNotFoundException.class,
            () -> NdCobolCodeSplitter.split("BA", 4, dir.resolve("none.cbl").toFile()));
    }
}
