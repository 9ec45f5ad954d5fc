/*
 * Runs echo through NdJava2ExternalCommandExecutor.executeRemote and checks that the returned
 * ProcessFacade gives exit status 0 and prints the argument it was handed; the test does not run
 * on Windows.
 */
package com.quarilix.objects.java.java2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarilix.util.ProcessFacade;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;

class NdJava2ExternalCommandExecutorTest {

    /** Through the shell the command runs with its arguments. */
    @Test
    @DisabledOnOs(OS.WINDOWS)
    void shellRunsTheCommandWithItsArguments() throws Exception {
        ProcessFacade p = new NdJava2ExternalCommandExecutor().executeRemote("echo", new String[] {"hello"}, null, null);
        // The output is read to its end before waitFor, so the child cannot stall on a full output
        // pipe while the test waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        // trim drops the line break that echo adds after the word.
        assertEquals("hello", out.trim());
    }
}
