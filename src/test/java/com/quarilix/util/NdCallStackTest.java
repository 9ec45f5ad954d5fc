/*
 * Checks that NdCallStack reports its caller's frame and not its own: both the source file and
 * line, and the class name.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdCallStackTest {

    @Test
    void sourceInfoGivesTheCallersOwnLine() {
        // Both calls share one line, so the Throwable's line number is the line that getSourceInfo
        // must report.
        String info = NdCallStack.getSourceInfo(); int line = new Throwable().getStackTrace()[0].getLineNumber();
        assertEquals("(NdCallStackTest.java:" + line + ")", info);
    }

    @Test
    void classNameGivesTheCallersClass() {
        assertEquals(NdCallStackTest.class.getName(), NdCallStack.getClassName());
    }
}
