/*
 * Writes an SCM configuration with one command and one option to a temporary file and loads it
 * through the shared NdScmConfigLoader. One test checks the command line built from the command
 * and its option; the other adds an unknown element and expects NdScmException.
 */
package com.quarilix.scm.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdScmConfigLoaderTest {

    /**
     * %s sits inside ScmCommand after the Option and is filled by write; the option is the switch
     * -m with the value fix, is required and must have a value.
     */
    private static final String XML = "<ScmConfig><Name>svn</Name><ScmCommand><Name>commit</Name>"
        + "<Command>svn commit</Command><Option><Switch>-m</Switch><Value>fix</Value><Required>true</Required>"
        + "<ValueRequired>true</ValueRequired><SwitchValueSeparator>3</SwitchValueSeparator></Option>"
        + "%s</ScmCommand></ScmConfig>";

    /**
     * Gives back the path as a string, since load takes a file path string.
     */
    private static String write(Path dir, String extra) throws Exception {
        File f = dir.resolve("scm.xml").toFile();
        Files.write(f.toPath(), String.format(XML, extra).getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    void commandLineHoldsTheValuedOption(@TempDir Path dir) throws Exception {
        NdScmConfig config = NdScmConfigLoader.getScmConfigLoader().load(write(dir, ""));
        // "svn commit" splits into two words, and with the separator given in the XML the switch
        // and its value come out as two separate entries.
        assertArrayEquals(new String[] {"svn", "commit", "-m", "fix"}, config.getScmCommand(0).getCommandContent());
    }

    @Test
    void unknownElementIsRefused(@TempDir Path dir) throws Exception {
        String file = write(dir, "<Colour>red</Colour>");
        assertThrows(NdScmException.class, () -> NdScmConfigLoader.getScmConfigLoader().load(file));
    }
}
