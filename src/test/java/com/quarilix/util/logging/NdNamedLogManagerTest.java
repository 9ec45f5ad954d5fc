/*
 * Checks NdNamedLogManager: loggers are cached by name, levels filter at the logger and the
 * handler, and the stream handler writes a fixed line format. Also checks loggers built from
 * NdLoggerConfig with named handlers, NdLogLevel.parse, and a factory-made file handler that keeps
 * existing file content.
 */
package com.quarilix.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdNamedLogManagerTest {

    @Test
    void infoReachesHandlerInFormatAndFinerIsDropped() throws Exception {
        // The manager's level is INFO, and asking twice for the same name returns the same logger
        // instance.
        NdLogManager manager = new NdNamedLogManager(NdLogLevel.INFO);
        NdLogger logger = manager.getLogger("t.log");
        assertSame(logger, manager.getLogger("t.log"));
        logger.removeHandler(logger.getHandlers()[0]); // the default console handler
        // The handler accepts ALL, so any message that is dropped was dropped by the logger's INFO
        // level.
        NdStreamLogHandler handler = new NdStreamLogHandler(NdLogLevel.ALL, "h");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.setOutputStream(out);
        logger.addHandler(handler);

        logger.info("hello");
        logger.fine("dropped");
        handler.close();

        String text = out.toString();
        String first = text.substring(0, text.indexOf(NdStreamLogHandler.EOL));
        // The line starts with "0-", then the thread name, level and logger name in brackets, then
        // " - hello " with a trailing space.
        assertTrue(first.matches("0-.+ \\[" + Thread.currentThread().getName() + "\\] \\[INFO\\] \\[t\\.log\\] - hello "), first);
        // The output is exactly that one line plus EOL, so the fine message never reached the
        // handler.
        assertEquals(first + NdStreamLogHandler.EOL, text);
    }

    @Test
    void configuredLoggerUsesNamedHandlerAndLevel() throws Exception {
        NdNamedLogManager manager = new NdNamedLogManager();
        NdPrintLogHandler handler = new NdPrintLogHandler(NdLogLevel.ALL, "print");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.setStream(new PrintStream(out, true));
        // The handler is registered under the name "print", which the config refers to.
        manager.registerLogHandler("print", handler);
        NdLoggerConfig config = new NdLoggerConfig();
        config.setName("cfg");
        // The level is given as a lowercase name string.
        config.setLogLevel("warning");
        config.setNamedLogHandler(new String[] {"print"});

        NdLogger logger = manager.getLogger(config);
        // The logger gets only the named handler.
        assertEquals(1, logger.getHandlers().length);
        logger.info("dropped");
        logger.warning("kept", "data");
        // info falls below warning and is dropped; warning with two arguments prints each on its
        // own line.
        assertEquals("kept" + System.lineSeparator() + "data" + System.lineSeparator(), out.toString());

        config.setName("other");
        // Under a new name, a config naming a handler that was never registered makes getLogger
        // throw RuntimeException.
        config.setNamedLogHandler(new String[] {"none"});
        assertThrows(RuntimeException.class, () -> manager.getLogger(config));
    }

    @Test
    void levelNamesAreParsedAndUnknownRefused() {
        // Level names parse case-insensitively, the number string "900" parses to WARNING, and an
        // unknown name is refused with this message.
        assertSame(NdLogLevel.FINER, NdLogLevel.parse("finer"));
        assertSame(NdLogLevel.WARNING, NdLogLevel.parse("900"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> NdLogLevel.parse("LOUD"));
        assertEquals("Bad log level: LOUD", e.getMessage());
    }

    @Test
    void fileHandlerFromFactoryAppendsByDefault(@TempDir Path dir) throws Exception {
        // The log file already holds one line before the handler exists.
        Files.write(dir.resolve("app.log"), "old\n".getBytes("UTF-8"));
        NdFileLogHandlerFactory factory = new NdFileLogHandlerFactory();
        factory.setLocation(dir.toString());
        factory.setFileName("app.log");
        NdFileLogHandler handler = (NdFileLogHandler) factory.createLogHandler();
        // The handler is initialised and closed without logging anything. The old line survives,
        // so the file was not truncated on opening.
        handler.finishInitialization();
        handler.close();
        assertEquals("old\n", new String(Files.readAllBytes(dir.resolve("app.log")), "UTF-8"));
    }
}
